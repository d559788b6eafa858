package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

/**
 * A ListView with a footer row: "loading" while the next page is fetched, "no more data" once every page is in,
 * hidden otherwise. The screen that owns it detects the bottom and calls onLoad of the listener it set.
 */
public class ListViewForLoad extends ListView {
    private View footerContent;
    private View footerProgress;
    private TextView footerText;
    private ILoadListener iLoadListener;

    public ListViewForLoad(Context context) {
        this(context, null);
    }

    public ListViewForLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.listview_load_footer, this, false);
        footerContent = footer.findViewById(R.id.load_footer_content);
        footerProgress = footer.findViewById(R.id.load_footer_progress);
        footerText = footer.findViewById(R.id.load_footer_text);
        footerContent.setVisibility(GONE);
        addFooterView(footer, null, false);
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    public void loading() {
        footerContent.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.repair_list_loading);
    }

    public void loadComplete() {
        footerContent.setVisibility(GONE);
    }

    public void noData() {
        footerContent.setVisibility(VISIBLE);
        footerProgress.setVisibility(GONE);
        footerText.setText(R.string.repair_list_no_more);
    }

    public interface ILoadListener {
        void onLoad();
    }
}
