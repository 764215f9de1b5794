#!/usr/bin/env python3
"""What Gradle's Jetifier does, for a Maven build: rewrites the support-library names that ARouter and
SmartRefreshLayout 2.0.6 still use in their class files (in place, or in every class of a jar into a
new jar) to androidx's."""
import struct, sys, zipfile

NAMES = [(old.encode(), new.encode()) for old, new in [
    ("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
    ("android.support.v4.app.Fragment", "androidx.fragment.app.Fragment"),
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
]]
WIDTH = {7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 15: 3, 3: 4, 4: 4, 9: 4, 10: 4, 11: 4, 12: 4, 17: 4, 18: 4, 5: 8, 6: 8}


def jetify(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in NAMES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + WIDTH[tag]])
            pos += 1 + WIDTH[tag]
            i += 1 if tag in (5, 6) else 0
        i += 1
    out.append(data[pos:])
    return b"".join(out)


if __name__ == "__main__":
    if sys.argv[1].endswith(".jar"):
        with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
            for item in src.infolist():
                data = src.read(item)
                dst.writestr(item, jetify(data) if item.filename.endswith(".class") else data)
    else:
        for path in sys.argv[1:]:
            with open(path, "rb") as f:
                data = f.read()
            with open(path, "wb") as f:
                f.write(jetify(data))
