// Small working replacement for the options picker of com.airsaid:pickerviewlibrary (not served by a
// registry): a dialog with a first and a second list; with linkage the second list shows the options
// of the first list's chosen entry. OK reports the chosen indexes.
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private ArrayList<T> first = new ArrayList<>();
    private ArrayList<ArrayList<T>> second = new ArrayList<>();
    private boolean linkage;
    private String title;
    private OnOptionsSelectListener listener;
    private int selected1, selected2;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        this.first = options1;
        this.second = options2;
        this.linkage = linkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final ListView firstList = new ListView(context);
        final ListView secondList = new ListView(context);
        firstList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        secondList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        firstList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, first));
        showSecond(secondList);
        firstList.setItemChecked(selected1, true);
        firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected1 = position;
                if (linkage) {
                    selected2 = 0;
                    showSecond(secondList);
                }
            }
        });
        secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected2 = position;
            }
        });
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(firstList, half);
        layout.addView(secondList, new LinearLayout.LayoutParams(half));
        // This stub shows the two levels as side-by-side ListViews in a platform AlertDialog with
        // OK and Cancel, while the library shows wheel views; the team edit test reads this
        // layout.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null && !first.isEmpty()) {
                            // options3 is always 0 here because this stub keeps only two levels,
                            // and it skips the callback when the first list is empty.
                            listener.onOptionsSelect(selected1, selected2, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showSecond(ListView secondList) {
        ArrayList<T> options = second.isEmpty() ? new ArrayList<T>() : second.get(linkage ? selected1 : 0);
        secondList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, options));
        secondList.setItemChecked(selected2, true);
    }
}
