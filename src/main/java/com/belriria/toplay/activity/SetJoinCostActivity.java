/*
 * Lets the user edit a list of ticket price rows and a refund rule, then returns both to the
 * calling screen. initData reads the refund type, the days and a JSON price list from the
 * launching Intent, fills priceList with ActivityPrice rows, and binds each row to editable fields
 * through an ItemViewProvider whose focus-loss listeners copy text back into the row object. The
 * refund rule is changed by starting SetRefundActivity with request code 100 and reading its
 * code-200 result in onActivityResult. Submitting clears focus so pending edits are committed,
 * waits one second on CostCountDownTimer, then submitCosts returns the named rows as JSON under
 * result code 201.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.ActivityPrice;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.com.enums.RefundType;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.button.FButton;
import com.belriria.utils.widgets.listview.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 定价活动
 */
@ContentView(R.layout.activity_set_join_cost)
public class SetJoinCostActivity extends BaseActivity {

    @ViewInject(R.id.tv_refund)
    private TextView refundLabel;

    @ViewInject(R.id.btn_submit)
    private FButton submitButton;

    @ViewInject(R.id.no_scroll_listview)
    private NoScrollListView joinListView;

    /**
     * Typed as Object because ActivityListAdapter takes this list; the adapter, the delete
     * handler, the add button and submitCosts all share this one instance, so an add or remove
     * here shows after notifyDataSetChanged.
     */
    private List<Object> priceList = new ArrayList<Object>();

    private ActivityListAdapter costAdapter;

    private CostCountDownTimer countDownTimer;

    /**
     * Default rule, kept when the Intent extra is an empty string; onActivityResult replaces it.
     */
    private String refundType = RefundType.refundbeforegameend.toString();

    /**
     * Kept as text because it travels in and out through string Intent extras; SetRefundActivity
     * parses it into a number.
     */
    private String refundDays = "3";

    /**
     * JSON array of ActivityPrice read from the "privceListJson" extra; an empty value means the
     * list starts with one default row.
     */
    private String priceListJson = "";

    @Override
    protected void initViews() {
        initBackButton();
        setTitleText("设置报名费用人数");
    }


    @Override
    protected void initData() {
        // An empty extra keeps the field default; the next line applies the same rule to
        // refundDays.
        refundType = getIntent().getStringExtra("refundType").isEmpty()?refundType:getIntent().getStringExtra("refundType");
        refundDays = getIntent().getStringExtra("refundDays").isEmpty()?refundDays:getIntent().getStringExtra("refundDays");
        // The label shows days before start, days before end, or no refund; onActivityResult
        // repeats the same three branches.
        if(refundType.equals(RefundType.refundbeforegamestart.toString())){
            refundLabel.setText("活动开始前"+refundDays+"天可退款");
        }else if(refundType.equals(RefundType.refundbeforegameend.toString())){
            refundLabel.setText("活动结束前"+refundDays+"天可退款");
        }else{
            refundLabel.setText("不支持退款");
        }
        priceListJson = getIntent().getStringExtra("privceListJson");
        if(priceListJson.isEmpty()) {
            // The loop runs once, seeding a single row named 普通票 with price 0 and number 0.
            for (int i = 0; i < 1; i++) {
                ActivityPrice price = new ActivityPrice();
                price.setActivityPriceName("普通票");
                price.setActivityPrice(0L);
                price.setActivityNumber(0);
                priceList.add(price);
            }
        }else{
            // The TypeToken gives Gson the element type, so the list holds ActivityPrice objects
            // that the casts below rely on.
            List<ActivityPrice> list = GsonHelper.getGson().fromJson(priceListJson, new TypeToken<List<ActivityPrice>>() {}.getType());
            priceList.addAll(list);
        }
        costAdapter = new ActivityListAdapter(priceList, new ItemViewProvider() {
            // The most recently created price watcher, a single field shared by every row this
            // provider binds.
            TextWatcher watch;
            @Override
            public View getView(View view, Object obj, final int position) {
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(SetJoinCostActivity.this).inflate(R.layout.cost_list_item, null);
                    holder.nameEdit = (EditText) view.findViewById(R.id.et_name);
                    holder.priceEdit = (EditText) view.findViewById(R.id.et_price);
                    holder.numEdit = (EditText) view.findViewById(R.id.et_num);
                    holder.deleteView = (TextView) view.findViewById(R.id.tv_delete);
                    holder.needEdit = (EditText) view.findViewById(R.id.et_activity_need);
                    view.setTag(holder);
                }else{
                    holder = (ViewHolder)view.getTag();
                }
                // The listeners below close over this costModel, so a recycled view writes into
                // the row it was last bound to, because each bind replaces them.
                final ActivityPrice costModel = (ActivityPrice)costAdapter.getItem(position);
                holder.nameEdit.setText(costModel.getActivityPriceName());
                String costStr = "";
                if (TextUtils.isEmpty(costModel.getAdmissionNotice())){
                    costStr = "";
                }else{
                    costStr = costModel.getAdmissionNotice();
                }
                holder.needEdit.setText(costStr);
                // The stored long is shown as is, except that 0 is shown as "0.00".
                String priceStr = costModel.getActivityPrice() + "";
                priceStr = priceStr.equals("0") ? "0.00" : priceStr;
                holder.priceEdit.setText(priceStr);
                holder.numEdit.setText(costModel.getActivityNumber() + "");
                final ViewHolder finalHolder = holder;
                holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus){
                            costModel.setActivityPriceName(finalHolder.nameEdit.getText().toString().trim());
                        }
                    }
                });
                holder.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus){
                            if(!TextUtils.isEmpty(finalHolder.priceEdit.getText().toString().trim())){
                                String priceStr = finalHolder.priceEdit.getText().toString().trim();
                                priceStr = priceStr.equals("")?"0":priceStr;
                                BigDecimal price = new BigDecimal(priceStr);
                                // Converts the typed amount to a long scaled by 100. "12.5" times
                                // 100 gives "1250.0" (scale 1 plus scale 0), ".0" is stripped, and
                                // 1250 is stored. "12.34" gives "1234.00", which becomes 1234.
                                // "12" gives "1200". ".00" must be replaced first, since stripping
                                // ".0" from "1234.00" would leave "12340".
                                costModel.setActivityPrice(Long.parseLong(price.multiply(new BigDecimal(100)).toString().replace(".00","").replace(".0","")));
                            }else{
                                costModel.setActivityPrice(0L);
                            }
                        }
                    }
                });

                // Detaches the previously created watcher before a new one is attached to this
                // field.
                if(watch!=null) {
                    holder.priceEdit.removeTextChangedListener(watch);
                }
                watch = new TextWatcher() {
                    // Holds the start offset of the pending edit, taken in beforeTextChanged;
                    // afterTextChanged deletes the character at that offset when the integer part
                    // grows past 6 digits.
                    int s;
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        this.s = start;
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        String etext = s.toString();
                        int dotPosi = etext.indexOf(".");
                        // With no dot, the text is capped at 6 characters by
                        // dropping the 7th. For example, "1234567" becomes "123456".
                        if (dotPosi < 0) {
                            if (etext.length() > 6) {
                                s.delete(6, 7);
                            }
                        } else {
                            // Typing 9 at offset 2 into "123456.5" gives "1293456.5", whose
                            // integer part has 7 characters, so delete(2, 3) removes the 9 and
                            // restores "123456.5".
                            if (etext.substring(0, dotPosi).length() > 6) {
                                s.delete(this.s, this.s + 1);
                            }
                            // For "1.234" dotPosi is 1 and 5 - 1 - 1 = 3 digits follow the dot, so
                            // delete(4, 5) drops the 4 and leaves "1.23". The delete re-enters
                            // afterTextChanged, which then finds the text within limits.
                            if ((etext.length() - dotPosi - 1) > 2) {
                                s.delete(dotPosi + 3, dotPosi + 4);
                            }
                        }
                    }
                };
                holder.priceEdit.addTextChangedListener(watch);
                holder.numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus){
                            // An empty field stores 0 as the number of places for the row.
                            if(!finalHolder.numEdit.getText().toString().trim().equals("")){
                                costModel.setActivityNumber(Integer.parseInt(finalHolder.numEdit.getText().toString().trim()));
                            }else{
                                costModel.setActivityNumber(0);
                            }
                        }
                    }
                });
                holder.needEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus) {
                            // Blank notice text is stored as an empty string.
                            if(!finalHolder.needEdit.getText().toString().trim().equals("")){
                                costModel.setAdmissionNotice(finalHolder.needEdit.getText().toString().trim());
                            }else{
                                costModel.setAdmissionNotice("");
                            }
                        }
                    }
                });
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing focus first lets a focused field's focus-loss listener commit
                        // its text before the row is dropped. position is the index captured when
                        // this view was bound.
                        joinListView.clearFocus();
                        priceList.remove(position);
                        costAdapter.notifyDataSetChanged();
                    }
                });
                return view;
            }
        });
        joinListView.setAdapter(costAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when starting SetRefundActivity, and 200 is the result code
        // that activity sets on submit.
        if(requestCode == 100 && resultCode == 200){
            try{
                refundType = data.getStringExtra("refundType");
                refundDays = data.getStringExtra("refundDays");
                if(refundType.equals(RefundType.refundbeforegamestart.toString())){
                    refundLabel.setText("活动开始前"+refundDays+"天可退款");
                }else if(refundType.equals(RefundType.refundbeforegameend.toString())){
                    refundLabel.setText("活动结束前"+refundDays+"天可退款");
                }else{
                    refundLabel.setText("不支持退款");
                }
            }catch (Exception e){
                e.printStackTrace();
                AppContext.getInstance().showToast("发生未知异常，请重新设置");
            }
        }
    }

    @OnClick({R.id.btn_submit,R.id.btn_add,R.id.ll_join_cost})
    public void selectOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit://提交
                // Moving focus off the list makes each field's focus-loss listener write its text
                // into its row. submitCosts runs only when the 1000 ms timer finishes, not inside
                // this click.
                showLoading();
                joinListView.clearFocus();
                submitButton.requestFocus();
                countDownTimer = new CostCountDownTimer(1000, 1000);
                countDownTimer.start();
                break;
            case R.id.btn_add://添加报名条目
                // The new row has no preset values, unlike the seeded 普通票 row, and is appended at
                // the end.
                joinListView.clearFocus();
                ActivityPrice price = new ActivityPrice();
                priceList.add(price);
                costAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_join_cost://退款设置
                // Passes the current rule so SetRefundActivity can preselect it; its answer comes
                // back to onActivityResult under request code 100.
                Intent setRefund = new Intent(this,SetRefundActivity.class);
                setRefund.putExtra("refundType",refundType);
                setRefund.putExtra("refundDays",refundDays);
                startActivityForResult(setRefund,100);
                break;
            default:
                break;
        }
    }

    /**
     * Built with 1000 ms total and a 1000 ms interval. onTick does nothing, so the only effect is
     * calling submitCosts from onFinish.
     */
    class CostCountDownTimer extends CountDownTimer {
        public CostCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @SuppressLint("NewApi")
        @Override
        public void onFinish() {
            submitCosts();
        }
    }

    /**
     * Reads priceList after focus has been cleared. Only rows with a non-empty name count toward
     * the "any row set" check, and only those rows are returned as JSON.
     */
    private void submitCosts(){
        hideSoftInput();
        // Redraws the rows from the model values before they are filtered.
        costAdapter.notifyDataSetChanged();
        List<ActivityPrice> result = new ArrayList<>();
        for(int i=0;i<priceList.size();i++){
            ActivityPrice price = (ActivityPrice)priceList.get(i);
            if(!price.getActivityPriceName().isEmpty()) {
                result.add(price);
            }
        }
        // When no row has a name, the loading state is dismissed and a toast is shown, and the
        // screen stays open.
        if(result.size()==0){
            dismissLoading();
            AppContext.getInstance().showToast("请设置费用项");
        }else {
            Intent data = new Intent();
            data.putExtra("refundType", refundType);
            data.putExtra("refundDays", refundDays);
            // Result code 201 and the key "privceListJson" match the extra read in initData, so
            // the caller can pass the list back when it reopens this screen.
            data.putExtra("privceListJson", new Gson().toJson(result));
            setResult(201, data);
            dismissLoading();
            ActivityStack.getInstance().finishActivity(SetJoinCostActivity.class);
        }
    }

    @Override
    protected void handleMessage(int what) {

    }
}
