/*
 * Task that keeps a flag and a string; its a_ step calls f.a() and then f.a with d_3, a code
 * picked by the flag, and access$5900 applied to the string.
 */
package com.igexin.push.core.task;

public final class f$19 extends com.igexin.push.a.d {
    final f this$0;
    final boolean val$a;
    final String val$b;

    public f$19(f outer, boolean flag, String value) {
        this.this$0 = outer;
        this.val$a = flag;
        this.val$b = value;
    }

    @Override // com.igexin.push.a.d
    public final void a_() throws Exception {
        f.a();
        // A true flag passes 50 and a false flag passes 49.
        f.a(d_3, this.val$a ? 50 : 49, f.access$5900(this.val$b));
    }
}
