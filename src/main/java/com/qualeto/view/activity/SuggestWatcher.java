/*
 * Watches the search box. On every text change it toggles the clear button and sends a suggestion
 * request whose result goes to SuggestCallback. The request URL is built by UrlBuilder from a
 * sorted map of keywords and type.
 */
package com.qualeto.view.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.KeywordResponse;
import com.qualeto.util.HttpUtils;

import java.util.TreeMap;

final class SuggestWatcher implements TextWatcher
{
    final SearchActivity activity;

    SuggestWatcher(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3)
    {
        // The clear button shows whenever the box holds at least one character.
        if (charSequence.toString().length() > 0)
        {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.clearButton.setVisibility(View.GONE);
        }
        // A request is sent for every change, including when the text becomes empty.
        String keyWords = charSequence.toString();
        // TreeMap hands the parameters to buildUrl sorted by key, so "keywords" comes before
        // "type".
        TreeMap<String, String> params = new TreeMap<>();
        params.put("keywords", keyWords);
        params.put("type", "1");
        String url = UrlBuilder.buildUrl("https://api.shop.example/api/index/acappsearchinputassociatenoun", params);
        HttpUtils request = new HttpUtils();
        request.url = url;
        request.responseClass = KeywordResponse.class;
        request.readTimeout = 20000;
        request.get(new SuggestCallback(activity));
    }
}
