/*
 * A full-screen dialog that searches Tencent location suggestions as the user types, lists them,
 * and passes the chosen one to a listener before closing. Each text change calls search, which
 * sends a suggestion request. A successful response is posted to resultHandler so that
 * showSuggestions updates the list on the handler's thread. showSuggestions refills the shared
 * suggestions list in place and creates the adapter on the first non-empty result. The views exist
 * only after onCreate, so the callbacks depend on the dialog having been shown.
 */
package com.belriria.toplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.callback.ItemViewProvider;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private TextView cancelView;
    private ListView suggestionList;
    private ActivityListAdapter suggestionAdapter;

    private OnSuggestionSelectedListener selectListener;

    /**
     * The same list instance backs the adapter and the click lookup, so it is cleared and refilled
     * rather than replaced.
     */
    private List<Object> suggestions = new ArrayList<>();

    public SearchAddressDialog(Context context) {
        super(context, R.style.FullScreenTransparent);
    }

    private void configureWindow() {
        Window window = getWindow();

        // 输入法弹出时调整窗口大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Applied after setContentView in onCreate, so the window already exists when its
        // attributes are set.
        final WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.layout_address_choose, null);
        setContentView(view);
        searchEdit = (EditText) view.findViewById(R.id.et_search_content);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        suggestionList = (ListView) view.findViewById(R.id.lv_suggestions);

        searchEdit.addTextChangedListener(textWatcher);
        cancelView.setOnClickListener(this);
        suggestionList.setOnItemClickListener(this);

        configureWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores positions outside the current results.
        if (i < 0 || i >= suggestions.size()) {
            return;
        }

        // The list holds only entries copied from a suggestion result, so the cast matches what
        // showSuggestions stored.
        SuggestionResultObject.SuggestionData suggestionData =
                (SuggestionResultObject.SuggestionData) suggestions.get(i);

        if (selectListener != null) {
            selectListener.onSuggestionSelected(suggestionData);
        }
        // Closes after every valid pick, whether or not a listener is set.
        dismiss();
    }

    public void setOnSuggestionSelectedListener(OnSuggestionSelectedListener listener) {
        this.selectListener = listener;
    }

    protected void search(String keyword) {
        // Blank or whitespace-only input sends no request and leaves the previous results on
        // screen.
        if (keyword.trim().length() == 0) {
            return;
        }

        // A new search client and request are created for every qualifying keystroke.
        TencentSearch tencentSearch = new TencentSearch(getContext());
        //调用搜索服务
        SuggestionParam suggestionParam = new SuggestionParam().keyword(keyword);
        tencentSearch.suggestion(suggestionParam, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, BaseObject arg1) {
                // A response that arrives after the box has been cleared is dropped.
                if (arg1 == null || searchEdit.getText().toString().trim().length() == 0) {
                    return;
                }
                Message msg = new Message();
                // Message code matched by the switch in resultHandler.
                msg.what = 100000;
                msg.obj = arg1;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int arg0, String arg1, Throwable arg2) {

            }
        });
    }

    /**
     * Handler built with a callback on the looper of the thread that creates the dialog; list
     * updates run there, not on the search callback's thread.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 100000:
                    SuggestionResultObject suggestionResultObject =
                            (SuggestionResultObject) message.obj;
                    showSuggestions(suggestionResultObject);
                    break;

            }
            return false;
        }
    });

    private void showSuggestions(SuggestionResultObject object) {
        // An empty result keeps the previous list instead of clearing it.
        if (object.data.size() == 0) {
            return;
        }

        suggestions.clear();
        suggestions.addAll(object.data);

        // The adapter is created once; later results refresh it through setData and
        // notifyDataSetChanged.
        if (suggestionAdapter == null) {
            suggestionAdapter = new ActivityListAdapter(suggestions, new ItemViewProvider() {
                @Override
                public View getView(View convertView, Object item, int position) {
                    ViewHolder holder;
                    SuggestionResultObject.SuggestionData data =
                            (SuggestionResultObject.SuggestionData) item;
                    // Rows are inflated only when no recycled view is offered; recycled rows reuse
                    // the holder stored in their tag.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_item_search_address_result, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_address_title);
                        holder.detailView = (TextView) convertView.findViewById(R.id.tv_address_detail);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.titleView.setText(data.title);
                    holder.detailView.setText(data.address);
                    return convertView;
                }
            });
            suggestionList.setAdapter(suggestionAdapter);
        } else {
            suggestionAdapter.setData(suggestions);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Fires on every change, including deletions, so each edit starts a new request.
            search(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public interface OnSuggestionSelectedListener {
        void onSuggestionSelected(SuggestionResultObject.SuggestionData data);
    }
}
