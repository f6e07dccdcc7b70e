/*
 * Shows a list of months in a dialog with the entry equal to chooseItem marked as checked. Tapping
 * a row checks only that row, closes the dialog and passes that row's month to the listener's
 * onDialogOk. The back key cancels and reports onDialogCancel, and touches outside the dialog do
 * not close it.
 */
package cn.jalvira.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.adapter.MonthPickerAdapter;
import cn.jalvira.model.Month;
import cn.jalvira.utils.IDialogAlertListener;

import java.util.List;

public class MonthPickerDialog extends Dialog implements MonthPickerAdapter.Click {
    private Context m_Context;
    private ListView mListMonth;

    private List<Month> datas;

    private MonthPickerAdapter mAdapter;
    private IDialogAlertListener m_listener;// 监听
    private Object param;// 参数

    private String chooseItem;


    public MonthPickerDialog(Context context, List<Month> datas, IDialogAlertListener listener, String chooseItem) {
        super(context, R.style.dialog_alert_bg);
        this.m_Context = context;
        this.datas = datas;
        this.m_listener = listener;
        this.chooseItem = chooseItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_month_picker);
        setCanceledOnTouchOutside(false);

        // Rewrites the checked flag of every Month in the caller's own list, so the list carries
        // the selection into the adapter. If no month equals chooseItem, or chooseItem is null, no
        // row is checked.
        for(int i = 0;i<datas.size();i++){
            if(datas.get(i).getMonth().equals(chooseItem)){
                datas.get(i).setChecked(true);
            }else{
                datas.get(i).setChecked(false);
            }
        }

        mListMonth = (ListView) findViewById(R.id.list_month);
        mListMonth.setDividerHeight(0);
        mAdapter = new MonthPickerAdapter(m_Context,datas,R.layout.item_moth);
        mListMonth.setAdapter(mAdapter);
        mAdapter.setClick(this);

        if (m_listener != null) {
            m_listener.onDialogCreate(this, param);
        }
    }


    private void onBtnCancel() {
        cancel();
        if (m_listener != null) {
            m_listener.onDialogCancel(this, param);
        }
    }

    /**
     * Back cancels and notifies the listener first, then the key still goes on to Dialog's own
     * handling through super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBtnCancel();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void click(int pos) {
        // pos must index into datas, because the same pos is used to read the month handed to
        // onDialogOk. The list is refreshed before cancel, so the checked row is already shown
        // when the dialog closes.
        for(int i = 0;i<datas.size();i++){
            if(pos == i){
                datas.get(i).setChecked(true);
            }else{
                datas.get(i).setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        cancel();
        if (m_listener != null) {
            m_listener.onDialogOk(this,datas.get(pos).getMonth() );
        }


    }
}
