/*
 * Lets the user edit an organization's name, industry, staff count and locations, starting from a
 * string list passed in the intent. onCreate wires the presenter and starts it, and its load reply
 * fills the form through getOrganizationInfo. The industry picker and the location screen then
 * overwrite those fields, keeping readable text and ids in separate text views. Save collects six
 * values in a fixed order, checks them and hands them to the presenter, whose success reply
 * reaches setOrganizationInfo. idList is shared by the loaded info, the location result and the
 * request that opens the location screen.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.teamlist.createteam.FMTeamLocationListActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.createteam.create.MTCreateActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.HidekeyBordUtil;
import com.airsaid.pickerviewlibrary.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POEditActivity extends MainApplication implements POEditActivity_Contract.View {
  private static final String TAG = "[FMP]" + POEditActivity.class.getSimpleName();
  /**
   * list comes from the intent and must have at least six entries: index 0 is the organization
   * code and index 5 decides whether the form is locked. updateList holds the six values of the
   * latest save attempt, in the order the presenter reads them.
   */
  private ArrayList< String > list, updateList = new ArrayList<>();
  /**
   * Currently chosen location ids, null until loaded info with locations or a location result
   * arrives; it is sent to the location screen as the preselection.
   */
  private ArrayList< Integer > idList;
  // Stays empty until the loaded info sets it, so a save before that is refused as incomplete.
  private String orgType = "";
  private EditText name, number;
  /**
   * The id views hold ids as text; locationId holds idList.toString(), e.g. "[3, 7]", which the
   * presenter parses back as a JSON array.
   */
  private TextView industry, industryId, location, locationId;
  private SharedPreferences sp;
  private POEditActivity_Contract.Presenter mPresenter;

  @Override
  protected void onCreate( @Nullable Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView(R.layout.fragment_mine_teamlist_organization_edit);
    setPresenter(new POEditActivity_Presenter(POEditActivity.this, POEditActivity.this));

    // Read by the click listener, which expects the industry tree under
    // "organizationConditionInfo".
    sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
    list = getIntent().getStringArrayListExtra("organizationInfo");
    Log.d(TAG, "上页传输信息：" + list);

    setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    name = findViewById(R.id.organization_edit_name);
    industry = findViewById(R.id.organization_edit_industry);
    industryId = findViewById(R.id.organization_edit_industry_id);
    number = findViewById(R.id.organization_edit_number);
    location = findViewById(R.id.organization_edit_location);
    locationId = findViewById(R.id.organization_edit_location_id);
    Button save = findViewById(R.id.organization_edit_button);
    save.setTextColor(Color.WHITE);
    // "2" makes the form read-only: name and number can't be typed into, save is hidden, and
    // industry and location get no click listeners.
    if (list.get(5).equals("2")) {
      name.setEnabled(false);
      name.setFocusable(false);
      name.setKeyListener(null);
      number.setEnabled(false);
      number.setFocusable(false);
      number.setKeyListener(null);
      save.setVisibility(View.GONE);
    } else {
      industry.setOnClickListener(listener);
      location.setOnClickListener(listener);
      save.setOnClickListener(listener);
    }

    // setPresenter has just stored the presenter, so start runs here and triggers the load that
    // fills the form.
    if (mPresenter != null) {
      mPresenter.start();
    }
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 is the one used when the location screen is opened from the click listener.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      StringBuilder builder = new StringBuilder();
      // idList is replaced before parsing, so an empty result leaves the old location text on
      // screen while idList is empty.
      idList = new ArrayList<>();
      try {
        // Expects objects with "name" and "num"; e.g. [{"name":"A","num":3},{"name":"B","num":7}]
        // gives the text "A，B" and the ids "[3, 7]".
        JSONArray newArray = new JSONArray(Objects.requireNonNull(data.getExtras()).getString("locationResult"));
        if (newArray.length() > 0) {
          for (int i = 0; i < newArray.length(); i++) {
            JSONObject jsonObject = new JSONObject(newArray.get(i).toString());
            builder.append(jsonObject.getString("name")).append("，");
            idList.add(jsonObject.getInt("num"));
          }
          // Drops the trailing full-width comma added after the last name.
          location.setText(builder.substring(0, builder.length() - 1));
          locationId.setText(idList.toString());
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 控件点击事件
   */
  View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick( View view ) {
      try {

        ArrayList< String > mainList = new ArrayList<>();
        ArrayList< ArrayList< String > > subList = new ArrayList<>();
        ArrayList< ArrayList< Map< String, String > > > infoList = new ArrayList<>();
        // Parsed on every click, including location and save, so if the stored string is missing
        // or not JSON the click ends in the JSONException branch and does nothing.
        JSONObject storage = new JSONObject(sp.getString("organizationConditionInfo", ""));
        OptionsPickerView< String > pickerView = new OptionsPickerView<>(POEditActivity.this);

        switch (view.getId()) {

          /*
           * 选择主行业
           */
          case R.id.organization_edit_industry:
            HidekeyBordUtil.hideKeyBoard(POEditActivity.this, industry);
            // Each group has "indTypeName" and an "industryInfo" string that holds a JSON array of
            // entries with "indName" and "indCode".
            JSONArray industryInfo = storage.getJSONArray("industryTypeInfo");
            Log.d(TAG, "編輯团队页面行业下载信息 " + industryInfo);
            for (int i = 0; i < industryInfo.length(); i++) {
              JSONObject jsonObject = industryInfo.getJSONObject(i);
              ArrayList< Map< String, String > > industryOptionsList = new ArrayList<>();
              ArrayList< String > industryList = new ArrayList<>();
              mainList.add(jsonObject.getString("indTypeName"));
              JSONArray array = new JSONArray(jsonObject.getString("industryInfo"));
              for (int j = 0; j < array.length(); j++) {
                JSONObject subObject = array.getJSONObject(j);
                Map< String, String > map = new HashMap<>();
                map.put("name", subObject.getString("indName"));
                map.put("id", subObject.getString("indCode"));
                industryList.add(subObject.getString("indName"));
                industryOptionsList.add(map);
              }
              subList.add(industryList);
              infoList.add(industryOptionsList);
            }
            // mainList, subList and infoList are parallel: index i is group i, and
            // subList.get(i).get(j) names the industry whose id map is infoList.get(i).get(j).
            pickerView.setPicker(mainList, subList, true);
            pickerView.setTitle(getString(R.string.team_industry_hint));
            pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
              @Override
              public void onOptionsSelect( int options1, int options2, int option3 ) {
                // E.g. options1 = 1, options2 = 0 shows group 1's name, " - ", and its first
                // industry, and stores that industry's code as the id.
                industry.setText(mainList.get(options1) + " - " + subList.get(options1).get(options2));
                industryId.setText(infoList.get(options1).get(options2).get("id"));
              }
            });
            pickerView.show();
            break;

          /*
           * 选择区域
           */
          case R.id.organization_edit_location:
            Intent intent = new Intent(POEditActivity.this, FMTeamLocationListActivity.class);
            intent.putIntegerArrayListExtra("selectedLocationInfo", idList);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            break;

          /*
           * 保存
           */
          case R.id.organization_edit_button:
            // The 32-character limit is checked before spaces are stripped, so spaces count toward
            // it.
            if (name.getText().toString().length() >= 32) {
              Toast.makeText(POEditActivity.this, getString(R.string.team_warnName), Toast.LENGTH_LONG).show();
            } else {
              updateList = new ArrayList<>();
              // Index order is a contract with the presenter: 0 name, 1 industry id, 2 staff
              // count, 3 location ids, 4 organization code, 5 type.
              updateList.add(name.getText().toString().replaceAll(" ", ""));
              updateList.add(industryId.getText().toString());
              updateList.add(number.getText().toString());
              updateList.add(locationId.getText().toString());
              updateList.add(getOrganizationCode());
              // Stays empty if the load never succeeded, which makes the save fail the empty check
              // below.
              updateList.add(orgType);
              Log.d(TAG, "編輯团队页面保存信息：" + updateList);

              // An empty location id view, meaning no location was ever loaded or chosen, also
              // blocks the save.
              Boolean isEmpty = false;
              for (int i = 0; i < updateList.size(); i++) {
                if (updateList.get(i).isEmpty()) {
                  isEmpty = true;
                }
              }
              if (isEmpty) {
                Toast.makeText(POEditActivity.this, getString(R.string.team_warnEmpty), Toast.LENGTH_LONG).show();
                updateList = new ArrayList<>();
              } else if (Integer.parseInt(number.getText().toString()) == 0) {
                Toast.makeText(POEditActivity.this, getString(R.string.team_warnNumber), Toast.LENGTH_LONG).show();
                updateList = new ArrayList<>();
              } else {
                // The list is passed as is; the presenter converts each entry to its JSON type.
                mPresenter.setOrganization(updateList);
              }
            }
            break;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NumberFormatException e) {
        // A staff count too large for an int.
        Toast.makeText(POEditActivity.this, getString(R.string.team_warnNumber), Toast.LENGTH_LONG).show();
        updateList = new ArrayList<>();
      }
    }
  };

  @Override
  public void setPresenter( POEditActivity_Contract.Presenter presenter ) {
    Log.d(TAG, "-----------setPresenter()-----------");
    mPresenter = presenter;
  }

  @Override
  public String getOrganizationCode() {
    Log.d(TAG, "-----------getOrganizationCode()-----------");
    // Used both for the load request and as entry 4 of a save.
    return list.get(0);
  }

  @Override
  public void getOrganizationInfo( JSONObject result ) {
    Log.d(TAG, "-----------getOrganizationInfo()-----------");
    try {
      JSONObject jsonObject = result.getJSONObject("orgInfo");
      Log.d(TAG, "編輯团队页面下载信息 " + jsonObject.toString());
      name.setText(jsonObject.getString("orgName"));
      orgType = jsonObject.getString("orgType");
      // An empty "industryInfo" means none is set, and the industry views stay blank; otherwise it
      // is read as an object.
      if (!jsonObject.getString("industryInfo").isEmpty()) {
        JSONObject industryObject = jsonObject.getJSONObject("industryInfo");
        industry.setText(industryObject.getString("indTypeName") + " - " + industryObject.getString("indName"));
        industryId.setText(industryObject.getString("indCode"));
      }
      number.setText(jsonObject.getString("orgStaffScale"));
      // With no locations the location views and idList are left as they were.
      JSONArray locations = jsonObject.getJSONArray("locationInfo");
      if (locations.length() > 0) {
        StringBuilder builder = new StringBuilder();
        idList = new ArrayList<>();
        for (int i = 0; i < locations.length(); i++) {
          builder.append(locations.getJSONObject(i).getString("locationName")).append("，");
          idList.add(locations.getJSONObject(i).getInt("locationId"));
        }
        location.setText(builder.substring(0, builder.length() - 1));
        locationId.setText(idList.toString());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setOrganizationInfo( JSONObject organizationInfo ) {
    Log.d(TAG, "-----------setOrganizationInfo()-----------");
    ArrayList< String > newList = new ArrayList<>();
    // The create screen receives the response text as entry 0 and "2" as entry 1 under "orgInfo".
    newList.add(organizationInfo.toString());
    newList.add("2");
    Intent intent = new Intent(POEditActivity.this, MTCreateActivity.class);
    intent.putStringArrayListExtra("orgInfo", newList);
    POEditActivity.this.startActivity(intent);
    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
  }

}
