package com.TalnoVex.SmartCampus.main.message.signature;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FMSignatureActivity extends TitleActivity {
    public FMSignatureActivity() {
        super(R.string.efficiency_face_sign);
    }
}
