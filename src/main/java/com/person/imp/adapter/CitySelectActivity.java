package com.person.imp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenvidor.imp.bean.City;
import com.melnetix.learnword.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks an address in three steps, province, city and district, from res/raw/city (UTF-8, one
 * "province/city/district" per line). The tabs show each step's list; confirming returns result
 * code 1 with the three names joined, as a String extra "city". Nothing is saved here.
 */
public class CitySelectActivity extends Activity implements View.OnClickListener {

	private static final int LEVEL_PROVINCE = 0;
	private static final int LEVEL_CITY = 1;
	private static final int LEVEL_DISTRICT = 2;

	private Button btn_left, btn_right;
	private RadioGroup rg;
	private RadioButton rb_province, rb_city, rb_district;
	private ListView lv_city;

	private Map<String, Map<String, List<String>>> areas = new LinkedHashMap<String, Map<String, List<String>>>();
	private City city;
	private int level;
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_activity_city);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb_province = (RadioButton) findViewById(R.id.rb_province);
		rb_city = (RadioButton) findViewById(R.id.rb_city);
		rb_district = (RadioButton) findViewById(R.id.rb_district);
		lv_city = (ListView) findViewById(R.id.lv_city);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		readAreas();
		// The caller's City: its names, if any, are the starting choice.
		city = (City) getIntent().getSerializableExtra("city");
		if (city == null) {
			city = new City();
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_province) {
					showLevel(LEVEL_PROVINCE);
				} else if (checkedId == R.id.rb_city) {
					showLevel(LEVEL_CITY);
				} else if (checkedId == R.id.rb_district) {
					showLevel(LEVEL_DISTRICT);
				}
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(names.get(position));
			}
		});
		showChoice();
		showLevel(LEVEL_PROVINCE);
	}

	private void readAreas() {
		try {
			InputStream is = getResources().openRawResource(R.raw.city);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("/");
				if (parts.length < 3) {
					continue;
				}
				Map<String, List<String>> cities = areas.get(parts[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, List<String>>();
					areas.put(parts[0], cities);
				}
				List<String> districts = cities.get(parts[1]);
				if (districts == null) {
					districts = new ArrayList<String>();
					cities.put(parts[1], districts);
				}
				districts.add(parts[2]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists one step: provinces; the chosen province's cities; the chosen city's districts. A
	 * step whose parent is not chosen yet goes back to that parent.
	 */
	private void showLevel(int newLevel) {
		if (newLevel == LEVEL_CITY && city.getProvince() == null) {
			Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
			rb_province.setChecked(true);
			return;
		}
		if (newLevel == LEVEL_DISTRICT && city.getCity() == null) {
			Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
			(city.getProvince() == null ? rb_province : rb_city).setChecked(true);
			return;
		}
		level = newLevel;
		if (level == LEVEL_PROVINCE) {
			names = new ArrayList<String>(areas.keySet());
		} else if (level == LEVEL_CITY) {
			names = new ArrayList<String>(areas.get(city.getProvince()).keySet());
		} else {
			names = new ArrayList<String>(areas.get(city.getProvince()).get(city.getCity()));
		}
		lv_city.setAdapter(new ArrayAdapter<String>(this, R.layout.person_city_item, R.id.tv_city, names));
	}

	/**
	 * Each tab shows its chosen name, or the step's name while nothing is chosen.
	 */
	private void showChoice() {
		rb_province.setText(city.getProvince() == null ? "省份" : city.getProvince());
		rb_city.setText(city.getCity() == null ? "城市" : city.getCity());
		rb_district.setText(city.getDistrict() == null ? "区县" : city.getDistrict());
	}

	/**
	 * Choosing a province or city clears the steps below it and moves on to the next step; a
	 * district is confirmed with btn_right.
	 */
	private void choose(String name) {
		if (level == LEVEL_PROVINCE) {
			city.setProvince(name);
			city.setCity(null);
			city.setDistrict(null);
			showChoice();
			rb_city.setChecked(true);
		} else if (level == LEVEL_CITY) {
			city.setCity(name);
			city.setDistrict(null);
			showChoice();
			rb_district.setChecked(true);
		} else {
			city.setDistrict(name);
			showChoice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if (city.getDistrict() == null) {
				Toast.makeText(this, "请选择完整的地址", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("city", city.getProvince() + city.getCity() + city.getDistrict());
				setResult(1, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
