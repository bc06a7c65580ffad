/*
 * Serves two jobs, and its constructor values mean something different for each. As a Function,
 * apply casts its input to a SupportSQLiteDatabase. For kind 1 it runs target as an SQL statement
 * with extra as the bind arguments. As an item click listener, target must be the RechargeFragment
 * and extra its RechargeListAdapter. A tapped Grade then becomes the fragment's selection and
 * updates the pay button label.
 */
package app.pay.coroutine

import android.util.Log
import android.view.View
import androidx.arch.core.util.Function
import androidx.sqlite.db.SupportSQLiteDatabase
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.orhanobut.logger.Logger
import com.galdalio.clash.R
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.fragment.recharge.adapter.RechargeListAdapter
import com.galdalio.clash.net.http.entity.Grade
import com.galdalio.clash.util.mergeStr
import java.text.DecimalFormat

class RechargeItemHandler(
    private val kind: Int,
    private val target: Any?,
    private val extra: Any?
) : Function<Any?, Any?>, OnItemClickListener {
    override fun apply(value: Any?): Any? {
        // Any input that is not a SupportSQLiteDatabase makes this cast throw ClassCastException.
        val database = value as SupportSQLiteDatabase
        when (kind) {
            1 -> {
                database.execSQL(target as String, extra as Array<Any?>)
                return null
            }
        }
        // Any kind other than 1 does nothing and returns null.
        return null
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        val fragment = target as RechargeFragment
        val rechargeListAdapter = extra as RechargeListAdapter
        val item = adapter.getItem(position)
        Logger.d(item.toString().mergeStr("################"))
        if (item is Grade) {
            // The grade is stored before the same-row check, so tapping the row that is already
            // selected still sets it.
            fragment.grade = item
            // Tapping the selected row again skips the list redraw and the label update.
            if (rechargeListAdapter.selectorPosition == position) {
                return
            }
            rechargeListAdapter.setSelectorPosition(position)
            rechargeListAdapter.notifyDataSetChanged()
            val amount = fragment.grade!!.amount?.toFloat()
            if (amount != null) {
                Log.i("AAAAAAAAA11", fragment.grade!!.id.toString())
                if (fragment.grade!!.id != null) {
                    Log.i("AAAAAAAAA222", fragment.grade!!.id!!.toString())
                    fragment.grade!!.id!!.toInt()
                }
                // Example: an amount of 30 is formatted as ¥30.00, so the button reads the PayNow
                // text followed by (¥30.00).
                val decimalFormat = DecimalFormat("¥#0.00")
                fragment.tvPay.text = "${fragment.resources.getString(R.string.PayNow)}(${decimalFormat.format(amount)})"
            }
        }
    }
}
