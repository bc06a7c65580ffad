/*
 * Gives every main-screen page the same frame: onCreateView inflates one shared layout, hands its
 * title views and content container to the page's init, and returns that layout as the page's
 * view. A page then calls observe with its view model, and each posted request state reaches one
 * of the three open handlers.
 */
package com.galdalio.clash.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.actions.HttpStatusLambda
import app.ui.handler.ObserverAdapter
import com.galdalio.clash.R
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpStatus
import com.pelvarel.vpn.common.log.Log

/**
 * Base of the main screen's pages: a shared title bar (fragment_base) whose views and content
 * container each page fills in init, and the view model's request states handed to
 * httpLoading/httpSuccess/httpFailure (through HttpStatusLambda).
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout is inflated without attaching it to container, because the fragment manager
        // attaches the view that onCreateView returns.
        val root = inflater.inflate(R.layout.fragment_base, container, false)
        // init runs here, before onViewCreated, so a page can set its lateinit views in it.
        init(
            root.findViewById(R.id.rl_title_bar),
            root.findViewById(R.id.iv_back),
            root.findViewById(R.id.tv_more),
            root.findViewById(R.id.tv_title),
            root.findViewById(R.id.fl_container),
        )
        return root
    }

    abstract fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreTv: TextView,
        titleTv: TextView,
        container: FrameLayout,
    )

    fun observe(owner: LifecycleOwner, viewModel: PublicViewMode) {
        viewModel.statusData.observe(owner, ObserverAdapter(HttpStatusLambda(this)))
    }

    /**
     * These defaults only log, so a page overrides just the states it reacts to.
     */
    open fun httpLoading(httpStatus: HttpStatus.Loading) {
        Log.d("${javaClass.simpleName} loading ${httpStatus.reqType}")
    }

    open fun httpSuccess(httpStatus: HttpStatus.Success) {
        Log.d("${javaClass.simpleName} success ${httpStatus.reqType}")
    }

    open fun httpFailure(httpStatus: HttpStatus.Failure) {
        Log.d("${javaClass.simpleName} failure ${httpStatus.reqType}: ${httpStatus.msg}")
    }
}
