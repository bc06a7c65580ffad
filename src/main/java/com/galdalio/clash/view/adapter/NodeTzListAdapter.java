package com.galdalio.clash.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galdalio.clash.R;
import com.galdalio.clash.entity.ClashNodebBean;
import com.pelvarel.vpn.core.model.Proxy;

import org.jetbrains.annotations.NotNull;

/**
 * The node rows of the node screens: name and delay, the chosen row (selectedPosition, -1 for
 * none) checked. A delay of 0 or less has not been measured and shows no figure; a failed
 * measurement (Proxy.DELAY_FAILED) shows as a timeout.
 */
public class NodeTzListAdapter extends BaseQuickAdapter<ClashNodebBean, BaseViewHolder> {
    private int selectedPosition = -1;

    public NodeTzListAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, ClashNodebBean item) {
        holder.setText(R.id.tv_node_name, item.getName());
        int delay = item.getDelay();
        holder.setText(R.id.tv_node_delay, delay >= Proxy.DELAY_FAILED
                ? getContext().getString(R.string.node_timeout)
                : delay > 0 ? delay + "ms" : "");
        holder.setVisible(R.id.iv_node_selected, holder.getLayoutPosition() == selectedPosition);
    }
}
