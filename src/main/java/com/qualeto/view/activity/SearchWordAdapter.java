/*
 * Shows each suggestion from the suggestion list as one row and highlights the text currently
 * typed in the search box. Tapping a row goes to WordClickListener. The SearchActivity it holds
 * supplies the live search text.
 */
package com.qualeto.view.activity;

import android.text.Html;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.KeywordResponse;
import com.qualeto.view.adapter.QuickAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SearchWordAdapter extends QuickAdapter<KeywordResponse.KeywordItem>
{
    final SearchActivity activity;

    SearchWordAdapter(SearchActivity activity, List<KeywordResponse.KeywordItem> data)
    {
        super(data);
        this.activity = activity;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.search_word_item;
    }

    @Override
    public void convert(VH holder, KeywordResponse.KeywordItem data, int position)
    {
        TextView textView = holder.findView(R.id.word_tv);
        // The highlight uses the box's text at bind time, not the text that produced this
        // suggestion.
        String key = activity.searchEditText.getText().toString();
        // Pattern.quote matches the typed text literally, and quoteReplacement stops $ or \ in it
        // from being read as group references. With key "ab", "abc" becomes "<font
        // color='#333333'>ab</font>c", and every occurrence is wrapped.
        String replace = data.keyword.replaceAll(Pattern.quote(key), Matcher.quoteReplacement("<font color='#333333'>" + key + "</font>"));
        textView.setText(Html.fromHtml(replace));
        holder.findView(R.id.word_layout).setOnClickListener(new WordClickListener(this, data));
    }
}
