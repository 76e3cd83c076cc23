/*
 * A stand-in for the parts of Android that the app leans on and that Robolectric (the host here)
 * leaves out: a phone that is online, and WorkManager started as its library's own manifest entries
 * would start it on a device (this build merges no library manifest).
 */
package ua.kh.bestchangewidget.stubs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import ua.kh.bestchangewidget.RatesWorker

object Host {
    fun start(context: Context) {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(connectivityManager)
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        connectivity.setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)

        // WorkManager.initialize would keep the instance of an earlier run in this class loader, whose
        // context is gone, so a new one is made for this context as initialize would make it.
        val configuration = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    /** Waits until the queued rates update has run, as the device's scheduler runs it, and says how it ended. */
    fun runQueuedUpdate(context: Context): WorkInfo {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(RatesWorker.ONE_TIME_WORK).get().single()
            if (work.state.isFinished || work.state == WorkInfo.State.ENQUEUED && work.runAttemptCount > 0) {
                shadowOf(Looper.getMainLooper()).idle()
                return work
            }
            Thread.sleep(50)
        }
        error("the queued rates update did not run")
    }
}
