/*
 * Wraps a lazily set up ARouter singleton in static helpers that build a Postcard for a route
 * path, attach extras and navigate. Each navigating overload starts from aRouter.build(path),
 * fills the postcard from a Postcard lambda or from alternating key/value varargs, may add flags,
 * a transition or a callback, and then calls navigation. Overloads that take a nullable Context or
 * Activity return without navigating when it is null. The fragment overload resolves the route
 * itself and starts the activity through the fragment.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import cn.welverex.lzm.common.BaseApp

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

import java.io.Serializable

class ARouterUtil private constructor() {

    companion object {

        /**
         * 获取 ARouter
         */
        val aRouter: ARouter by lazy {
            // Runs once, on the first access to aRouter, because lazy is synchronized by default;
            // the cast throws ClassCastException if BaseApp.instance() is not an Application.
            ARouter.init(BaseApp.instance() as Application)
            ARouter.getInstance()
        }

        /**
         * Renamed on the JVM because the aRouter property already generates a getARouter getter,
         * and the two signatures would clash.
         */
        @JvmName("aRouterOf")
        fun getARouter(): ARouter = aRouter

        fun navigation(path: String?): Any? {
            return aRouter.build(path)
                .navigation()
        }

        /**
         * Returns the postcard before navigation, so callers can add extras or options themselves.
         */
        fun build2aRouter(path: String?): Postcard? = aRouter.build(path)

        /**
         * Needs its own JVM name because it erases to the same navigation(String) signature as the
         * overload above; as? turns a result of any other type into null instead of throwing.
         */
        @JvmName("navigationAs")
        inline fun <reified T> navigation(path: String?): T? = navigation(path) as? T

        fun navigation(context: Context, path: String) {
            aRouter.build(path)
                .navigation(context)
        }

        fun navigation(
            activity: Activity?, path: String, requestCode: Int, putExtra: (Postcard.() -> Unit) = { }
        ) {
            if (activity == null) return
            val postcard: Postcard = aRouter.build(path)
            // putExtra runs on the postcard before navigation, so whatever it adds goes with the
            // request; requestCode is forwarded so the result comes back to this activity.
            postcard.apply(putExtra)
                .navigation(activity, requestCode)
        }

        fun navigation(fragment: Fragment, path: String, requestCode: Int) {
            val postcard = aRouter.build(path)
            // Fills in the route's destination class from ARouter's route table; without this step
            // postcard.destination is not set for the Intent below.
            LogisticsCenter.completion(postcard)
            // Starting from the fragment lets its own onActivityResult receive requestCode; only
            // the destination class is taken from the postcard, so no extras or flags are passed.
            fragment.startActivityForResult(Intent(fragment.context, postcard.destination), requestCode)
        }

        fun navigation(
            context: Context?, path: String?, navigationCallback: NavigationCallback?
        ) {
            if (context == null) return
            aRouter.build(path)
                .navigation(context, navigationCallback)
        }

        /**
         * 提供一个扩展程序
         */
        fun navigation(context: Context?, path: String?, putExtra: Postcard.() -> Unit): Any? {
            if (context == null) return null
            val postcard: Postcard = aRouter.build(path)
            return postcard
                .apply(putExtra)
                .navigation(context)
        }

        /**
         * Same as the lambda overload above, with path and context swapped.
         */
        fun lunch(path: String?, context: Context?, putExtra: Postcard.() -> Unit): Any? =
            navigation(context, path, putExtra)

        fun navigation(context: Context?, path: String?, vararg objects: Any?) {
            if (context == null) return
            val postcard: Postcard = aRouter.build(path)
            // objects must alternate key and value; with an odd count no extras are added, but
            // navigation still happens. For example, ("id", 5, "name", "x") gives withInt("id", 5)
            // and withString("name", "x"), while ("id", 5, "name") adds nothing.
            if (objects.size % 2 == 0) {
                for (i in objects.indices step 2) {
                    // Keys are converted with toString, so a null key becomes the text null.
                    val key: String = objects[i].toString()
                    val value: Any? = objects[i + 1]
                    // A null value is skipped, so that key is left out of the postcard.
                    if (value == null) continue
                    // Order matters: String, the boxed numbers and Boolean are also Serializable,
                    // so they must match before the Serializable branch; Bundle is a Parcelable,
                    // so it is tested inside that branch.
                    when (value) {
                        is String -> postcard.withString(key, value.toString())
                        is Int -> postcard.withInt(key, value)
                        is Long -> postcard.withLong(key, value)
                        is Float -> postcard.withFloat(key, value)
                        is Double -> postcard.withDouble(key, value)
                        is Boolean -> postcard.withBoolean(key, value)
                        is Parcelable -> if (value is Bundle) {
                            postcard.withBundle(key, value)
                        } else {
                            postcard.withParcelable(key, value)
                        }
                        is Serializable -> postcard.withSerializable(key, value)
                        else -> postcard.withObject(key, value)
                    }
                }
            }
            postcard.navigation(context)
        }

        fun navigation(context: Context?, flag: Int, path: String?, vararg objects: Any?) {
            if (context == null) return
            val postcard: Postcard = aRouter.build(path)
            // Uses the same pairing, odd-count and null-value rules as the overload above.
            if (objects.size % 2 == 0) {
                for (i in objects.indices step 2) {
                    val key: String = objects[i].toString()
                    val value: Any? = objects[i + 1]
                    if (value == null) continue
                    when (value) {
                        is String -> postcard.withString(key, value.toString())
                        is Int -> postcard.withInt(key, value)
                        is Long -> postcard.withLong(key, value)
                        is Float -> postcard.withFloat(key, value)
                        is Double -> postcard.withDouble(key, value)
                        is Boolean -> postcard.withBoolean(key, value)
                        is Parcelable -> if (value is Bundle) {
                            postcard.withBundle(key, value)
                        } else {
                            postcard.withParcelable(key, value)
                        }
                        is Serializable -> postcard.withSerializable(key, value)
                        else -> postcard.withObject(key, value)
                    }
                }
            }
            postcard.withFlags(flag)
                .navigation(context)
        }

        fun navigation(
            context: Context?,
            flag: Int,
            enterAnim: Int,
            exitAnim: Int,
            path: String?,
            vararg objects: Any?
        ) {
            if (context == null) return
            val postcard: Postcard = aRouter.build(path)
            if (objects.size % 2 == 0) {
                for (i in objects.indices step 2) {
                    val key: String = objects[i].toString()
                    val value: Any? = objects[i + 1]
                    if (value == null) continue
                    when (value) {
                        is String -> postcard.withString(key, value.toString())
                        is Int -> postcard.withInt(key, value)
                        is Long -> postcard.withLong(key, value)
                        is Float -> postcard.withFloat(key, value)
                        is Double -> postcard.withDouble(key, value)
                        is Boolean -> postcard.withBoolean(key, value)
                        is Parcelable -> if (value is Bundle) {
                            postcard.withBundle(key, value)
                        } else {
                            postcard.withParcelable(key, value)
                        }
                        is Serializable -> postcard.withSerializable(key, value)
                        else -> postcard.withObject(key, value)
                    }
                }
            }
            // enterAnim and exitAnim are set as the postcard's transition, together with flag.
            postcard.withFlags(flag)
                .withTransition(enterAnim, exitAnim)
                .navigation(context)
        }

        /**
         * 增加了一个带跳转和回调和传参的函数
         */
        fun navigation(
            context: Context?, path: String?, navigationCallback: NavigationCallback?,
            vararg objects: Any?
        ) {
            // When context is null, the method returns before building anything, so
            // navigationCallback is never invoked.
            if (context == null) return
            val postcard: Postcard = aRouter.build(path)
            if (objects.size % 2 == 0) {
                for (i in objects.indices step 2) {
                    val key: String = objects[i].toString()
                    val value: Any? = objects[i + 1]
                    if (value == null) continue
                    when (value) {
                        is String -> postcard.withString(key, value.toString())
                        is Int -> postcard.withInt(key, value)
                        is Long -> postcard.withLong(key, value)
                        is Float -> postcard.withFloat(key, value)
                        is Double -> postcard.withDouble(key, value)
                        is Boolean -> postcard.withBoolean(key, value)
                        is Parcelable -> if (value is Bundle) {
                            postcard.withBundle(key, value)
                        } else {
                            postcard.withParcelable(key, value)
                        }
                        is Serializable -> postcard.withSerializable(key, value)
                        else -> postcard.withObject(key, value)
                    }
                }
            }
            // The callback goes with the postcard only after the extras have been added.
            postcard.navigation(context, navigationCallback)
        }

    }
}
