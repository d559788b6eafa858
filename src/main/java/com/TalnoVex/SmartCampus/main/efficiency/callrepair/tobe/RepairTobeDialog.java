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
    private RepairTobeDialogAdapter Nadapter;
    private ListView listView;
    private TextView reject, pass;
    private DialogInterface.OnClickListener coo;

    public RepairTobeDialog(Context context, DialogInterface.OnClickListener coo, List<Map<String, String>> mData) {
        super(context);
        this.mcontext = context;
        this.coo = coo;
        this.mData = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_repair_dialog_tobe);
        bindView();
    }

    private void bindView () {
        listView = findViewById(R.id.listview);
        Nadapter = new RepairTobeDialogAdapter(mcontext, mData);
        listView.setAdapter(Nadapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                coo.onClick(RepairTobeDialog.this, position);
                dismiss();
            }
        });

    }
}
