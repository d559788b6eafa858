package com.TalnoVex.SmartCampus.main.efficiency.goodstrack;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class GoodsTrackActivity extends TitleActivity {
    public GoodsTrackActivity() {
        super(R.string.efficiency_goodstrack);
    }
}
