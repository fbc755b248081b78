/*
 * Builds each row of the hot-search list on the search screen from one HotWord. It fills in the
 * title, shows the rank as a medal background or as plain text, colours the optional label, picks
 * a trend icon, and attaches a HotWordClickListener. The SearchActivity it holds supplies the
 * drawables and hotWordItems, which is the same list this adapter was built with.
 */
package com.qualeto.view.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.HotWordResponse;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.cuscom.ArrowTextView;

import java.util.List;

final class HotWordAdapter extends QuickAdapter<HotWordResponse.HotWord>
{
    /**
     * Owning screen: used for getDrawable and for the size of hotWordItems, which decides whether
     * a row is the last one.
     */
    final SearchActivity activity;

    HotWordAdapter(SearchActivity activity, List<HotWordResponse.HotWord> data)
    {
        super(data);
        this.activity = activity;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.search_hot_item;
    }

    @Override
    public void convert(VH holder, HotWordResponse.HotWord data, int position)
    {
        TextView titleText = holder.findView(R.id.serach_hot_title_tv);

        titleText.setText(data.title);

        TextView rankingText = holder.findView(R.id.serach_hot_ranking_iv);
        // A recycled row may still hold another rank's number or medal.
        rankingText.setText("");
        rankingText.setBackground(null);
        // Ranks "1", "2" and "3" each get their own medal background and keep the emptied text.
        // Any other rank string, such as "4", is shown as text on no background.
        if (data.rankNum.equals("1"))
        {
            rankingText.setBackground(activity.getDrawable(R.mipmap.search_first_icon));
        }
        else if (data.rankNum.equals("2"))
        {
            rankingText.setBackground(activity.getDrawable(R.mipmap.search_secon_icon));
        }
        else if (data.rankNum.equals("3"))
        {
            rankingText.setBackground(activity.getDrawable(R.mipmap.search_three_icon));
        }
        else
        {
            rankingText.setText(data.rankNum);
        }

        // Only the row whose position equals hotWordItems.size() - 1 hides xian_view. With 10
        // items, row 9 hides it and rows 0 to 8 show it.
        holder.findView(R.id.xian_view).setVisibility(position == activity.hotWordItems.size() - 1 ? View.GONE : View.VISIBLE);

        ArrowTextView arrowTextView = holder.findView(R.id.lable_tv);
        arrowTextView.setText(data.label);
        // The label chip shows only when the label is non-null and non-empty, so a missing label
        // leaves no empty chip.
        arrowTextView.setVisibility(data.label != null && data.label.length() > 0 ? View.VISIBLE : View.GONE);

        // Each of these four label values picks its own pair of gradient colours. Other non-empty
        // labels are still shown, but no gradient is set here.
        if (data.label != null && data.label.equals("新"))
        {
            arrowTextView.setGradientColors(Color.parseColor("#FF4C88"), Color.parseColor("#FF66CC"));
        }
        else if (data.label != null && data.label.equals("荐"))
        {
            arrowTextView.setGradientColors(Color.parseColor("#3399FF"), Color.parseColor("#4CC3FF"));
        }
        else if (data.label != null && data.label.equals("爆"))
        {
            arrowTextView.setGradientColors(Color.parseColor("#FF1919"), Color.parseColor("#FF554C"));
        }
        else if (data.label != null && data.label.equals("热"))
        {
            arrowTextView.setGradientColors(Color.parseColor("#FF8000"), Color.parseColor("#FFB319"));
        }
        ImageView imageView = holder.findView(R.id.search_hot_item_iv);
        // Trend 0 and -1 have their own icons. Trend 1, and any value outside the three cases,
        // falls through to the up icon.
        switch (data.trend)
        {
            case 0:
                imageView.setBackground(activity.getDrawable(R.mipmap.search_hot_p_icon));
                break;
            case 1:
            default:
                imageView.setBackground(activity.getDrawable(R.mipmap.search_hot_up_icon));
                break;
            case -1:
                imageView.setBackground(activity.getDrawable(R.mipmap.search_hot_down_icon));
                break;
        }
        // Each bind attaches a new listener holding this row's data, so a recycled row never keeps
        // the previous item's click target.
        holder.findView(R.id.search_hot_item_layout).setOnClickListener(new HotWordClickListener(this, data));
    }
}
