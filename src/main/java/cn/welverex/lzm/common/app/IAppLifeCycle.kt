/*
 * Callbacks for the application's attach, create and terminate stages.
 */
package cn.welverex.lzm.common.app

import android.app.Application
import android.content.Context

interface IAppLifeCycle {

    fun onAttach(base: Context)

    fun onCreate(application: Application)

    fun onTerminate(application: Application)
}
