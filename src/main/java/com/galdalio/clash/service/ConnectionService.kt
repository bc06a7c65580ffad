/*
 * Sends status text to a ResultReceiver handed over in the start intent: one report at once, then
 * one a minute on the main thread. A later start with a receiver replaces the old receiver and
 * restarts the cycle, while the start time stays from the first such start. The service is only
 * started, never bound, and destroying it ends the cycle.
 */
package com.galdalio.clash.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver

/**
 * While it runs, reports to the screen's ResultReceiver (extra "receiver") at once and then every
 * [REPORT_INTERVAL] ms; each report carries "data". The screen turns each into a status report.
 */
class ConnectionService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: ResultReceiver? = null
    private var startedAt = 0L
    private var reports = 0

    private val report = object : Runnable {
        override fun run() {
            reports += 1
            val data = Bundle()
            // For example, the second report comes about 60 000 ms in and reads "report 2,
            // connected 60 s"; dividing by 1000 drops the remainder.
            data.putString("data", "report $reports, connected ${(System.currentTimeMillis() - startedAt) / 1000} s")
            receiver?.send(RESULT_REPORT, data)
            handler.postDelayed(this, REPORT_INTERVAL)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val newReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra("receiver")
        }
        if (newReceiver != null) {
            receiver = newReceiver
            if (startedAt == 0L) startedAt = System.currentTimeMillis()
            // Clearing first keeps a single report chain; without it, each start would add
            // another.
            handler.removeCallbacks(report)
            handler.post(report)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        handler.removeCallbacks(report)
        receiver = null
        super.onDestroy()
    }

    companion object {
        const val RESULT_REPORT = 1
        const val REPORT_INTERVAL = 60_000L
    }
}
