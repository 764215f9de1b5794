/*
 * Wraps one MediaScannerConnection that uses this object as its own client. connect and disconnect
 * act only when the connection state needs it. scanFile submits a path only while connected, so
 * connect must come first. Both scanner callbacks are left empty.
 */
package cn.welverex.sbp.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri

class MediaScannerUtil(context: Context) : MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Built on first use, so constructing this class does not open a connection.
     */
    private val scannerConnection by lazy { MediaScannerConnection(context, this) }

    fun connect() : MediaScannerConnection {
        return scannerConnection.apply {
            if (!isConnected) {
                connect()
            }
        }
    }

    fun disconnect() : MediaScannerConnection{
        return scannerConnection.apply {
            if (isConnected) disconnect()
        }
    }

    /**
     * Returns the connection whether the scan was submitted or skipped, or Unit once a caught
     * exception has been printed.
     */
    fun scanFile(path : String?): Any {
        return try {
           scannerConnection.apply {
                if (isConnected) {
                    scanFile(path, null)
                }
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun onMediaScannerConnected() {

    }

    override fun onScanCompleted(path: String?, uri: Uri?) {

    }
}
