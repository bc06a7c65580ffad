/*
 * Shows the point-card balance and tops it up. onCreate asks pointCardVM for the balance at once.
 * Both the balance answer and a recharge answer arrive in httpSuccess as a PointCardSurplusRsp, so
 * a successful recharge refreshes the balance from its own answer.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.MultiClickListener
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseNotTitleActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.PointCardSurplusRsp
import com.galdalio.clash.view.RxToast

/** The point-card balance; a card number typed in is added to it (MultiClickListener type 4). */
class MyPointCardActivity : BaseNotTitleActivity() {
    var cardInput: EditText? = null
    lateinit var pointCardVM: PointCardAtyVM
    private lateinit var tvSurplus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_point_card)
        cardInput = findViewById(R.id.etCardNo)
        tvSurplus = findViewById(R.id.tvSurplus)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvRechargeCard).setOnClickListener(MultiClickListener(this, 4))
        pointCardVM = ViewModelProvider(this).get(PointCardAtyVM::class.java)
        observe(this, pointCardVM)
        pointCardVM.getPointCardSurplus()
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        // An answer of any other type is ignored.
        val rsp = httpStatus.rsp as? PointCardSurplusRsp ?: return
        // With code 1000 the balance text is updated for either request, showing "0" when data or
        // surplus is missing; the input is cleared and a toast shown only for a recharge. Any
        // other code shows an error only for a recharge, so a failed balance lookup leaves the
        // text unchanged.
        if (rsp.code == 1000) {
            tvSurplus.text = getString(R.string.PointCardSurplus, rsp.data?.surplus ?: "0")
            if (httpStatus.reqType == HttpReqType.PointCardRecharge) {
                cardInput?.setText("")
                RxToast.success(getString(R.string.PointCardAdded))
            }
        } else if (httpStatus.reqType == HttpReqType.PointCardRecharge) {
            RxToast.error("${rsp.code}:${rsp.message}")
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        // Every failed request, balance or recharge, gets the same generic toast.
        RxToast.error(getString(R.string.DataError))
    }
}
