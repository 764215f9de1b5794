package cn.welverex.lzm.common.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

/**
 * Watches the device's network and tells the registered observers when it connects or drops.
 */
object NetworkStatusCallback : ConnectivityManager.NetworkCallback() {

    private val observers = mutableListOf<NetStateChangeObserver>()
    private val handler = Handler(Looper.getMainLooper())
    private var connectivityManager: ConnectivityManager? = null

    fun init(context: Context) {
        if (connectivityManager != null) return
        connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also {
            it.registerNetworkCallback(NetworkRequest.Builder().build(), this)
        }
    }

    fun registerObserver(observer: NetStateChangeObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun unRegisterObserver(observer: NetStateChangeObserver) {
        observers.remove(observer)
    }

    override fun onAvailable(network: Network) {
        val capabilities = connectivityManager?.getNetworkCapabilities(network)
        val type = when {
            capabilities == null -> NetworkType.NETWORK_UNKNOWN
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.NETWORK_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.NETWORK_MOBILE
            else -> NetworkType.NETWORK_UNKNOWN
        }
        handler.post { observers.toList().forEach { it.onNetConnected(type) } }
    }

    override fun onLost(network: Network) {
        val cm = connectivityManager
        val stillConnected = cm != null && cm.allNetworks.any {
            it != network && cm.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        if (stillConnected) return
        handler.post { observers.toList().forEach { it.onNetDisconnected() } }
    }
}

interface NetStateChangeObserver {
    fun onNetConnected(networkType: NetworkType)

    fun onNetDisconnected()
}

enum class NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
