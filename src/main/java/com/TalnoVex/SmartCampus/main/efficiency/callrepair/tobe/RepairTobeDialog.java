/*
 * Untitled dialog that lists the given rows of string maps through `RepairTobeDialogAdapter`.
 * Tapping a row reports its position to the caller's `DialogInterface.OnClickListener` as the
 * `which` argument, then dismisses the dialog. Data and listener are fixed at construction, and
 * the list is built in `onCreate`, when the dialog is first shown.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.util.List;
import java.util.Map;

public class RepairTobeDialog extends Dialog {

    private Context mcontext;
    private List<Map<String, String>> mData;
    private RepairTobeDialogAdapter adapter;
    private ListView listView;
    private TextView reject, pass;
    private DialogInterface.OnClickListener listener;

    public RepairTobeDialog(Context context, DialogInterface.OnClickListener listener, List<Map<String, String>> mData) {
        super(context);
        this.mcontext = context;
        this.listener = listener;
        this.mData = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `setContentView`; requesting a window feature after content is set
        // throws an `AndroidRuntimeException`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_repair_dialog_tobe);
        bindView();
    }

    private void bindView () {
        listView = findViewById(R.id.listview);
        adapter = new RepairTobeDialogAdapter(mcontext, mData);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed as `which`, so the caller can index the same list it
                // supplied. Dismissal follows the callback, so the choice is delivered before the
                // dialog closes.
                listener.onClick(RepairTobeDialog.this, position);
                dismiss();
            }
        });

    }
}
