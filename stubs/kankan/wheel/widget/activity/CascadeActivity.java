// Replacement for the android-wheel sample activities (kankan.wheel.widget.activity), outside code that cannot be had: own plain code written from the app's calls.
package kankan.wheel.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalnotix.xiangzhuapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择：三个联动的Spinner（省 / 市 / 区）和详细地址，数据来自 assets/region.json。
 * 确定后返回 result 999，extra "str" 为完整地址（省市区 + 详细地址）。
 */
public class CascadeActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mProvince;
    private Spinner mCity;
    private Spinner mDistrict;
    private EditText mDetail;

    // region.json: [{"name": 省, "city": [{"name": 市, "area": [区, ...]}, ...]}, ...]
    private JSONArray mProvinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cascade);
        mProvince = (Spinner) findViewById(R.id.id_province);
        mCity = (Spinner) findViewById(R.id.id_city);
        mDistrict = (Spinner) findViewById(R.id.id_district);
        mDetail = (EditText) findViewById(R.id.add_et);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        mProvinces = readRegion();
        setItems(mProvince, names(mProvinces));
        updateCities();
        mProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDistricts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        String str = selected(mProvince) + selected(mCity) + selected(mDistrict)
                + mDetail.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("str", str);
        setResult(999, intent);
        finish();
    }

    private void updateCities() {
        JSONObject province = mProvinces.optJSONObject(mProvince.getSelectedItemPosition());
        setItems(mCity, names(province == null ? new JSONArray() : province.optJSONArray("city")));
        updateDistricts();
    }

    private void updateDistricts() {
        List<String> areas = new ArrayList<String>();
        JSONObject province = mProvinces.optJSONObject(mProvince.getSelectedItemPosition());
        JSONObject city = province == null ? null : province.optJSONArray("city").optJSONObject(mCity.getSelectedItemPosition());
        if (city != null) {
            JSONArray area = city.optJSONArray("area");
            for (int i = 0; i < area.length(); i++) {
                areas.add(area.optString(i));
            }
        }
        setItems(mDistrict, areas);
    }

    private void setItems(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private static List<String> names(JSONArray array) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optJSONObject(i).optString("name"));
        }
        return names;
    }

    private static String selected(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    private JSONArray readRegion() {
        try {
            InputStream in = getAssets().open("region.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException("region.json", e);
        }
    }
}
