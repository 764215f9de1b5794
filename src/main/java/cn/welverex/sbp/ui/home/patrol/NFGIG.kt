/*
 * Holds no state: neither constructor stores its arguments, and fin has an empty body.
 */
package cn.welverex.sbp.ui.home.patrol

class NFGIG {

    constructor(name: String, age: Int)

    constructor()

    fun fin() {
    }

}
