package com.TalnoVex.SmartCampus.main.efficiency.attendance;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FEAttendancePagerActivity extends TitleActivity {
    public FEAttendancePagerActivity() {
        super(R.string.efficiency_attendance);
    }
}
