/*
 * Builds a dialog with two linked wheels for picking a province and then one of its cities from
 * the area database. initChooserView must run first, because showDialog, getCity and getProvince
 * all use what it builds. It loads every province and each province's city list into memory,
 * closes the DAO, then inflates the layout and creates the dialog. The city wheel holds no list of
 * its own: its adapter reads the province wheel's current item on every call, and each province
 * change resets the city wheel.
 */
package com.zaltador.oauth.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.oauth.components.wheelview.OnWheelChangedListener;
import com.zaltador.oauth.components.wheelview.WheelView;
import com.zaltador.oauth.components.wheelview.adapter.AbstractWheelTextAdapter;
import com.zaltador.oauth.db.dao.CityDao;
import com.zaltador.oauth.util.Util;
import com.zaltador.oauth.vo.AreaInfo;

import java.util.HashMap;
import java.util.List;

public class CityWheellViewChooser {
    private Context context;
    private List<AreaInfo> provinceList;
    /**
     * Maps a province name to its cities; the value is null when a province has no city rows,
     * because the DAO returns null rather than an empty list.
     */
    private HashMap<String, List<AreaInfo>> cityHashMap;
    private AlertDialog dialog;
    private WheelView cityWheelView;
    private WheelView provinceWheelView;

    public CityWheellViewChooser(Context ctx) {
        this.context = ctx;
    }

    public void initChooserView(DialogInterface.OnClickListener listener) {
        initData();
        initViews(listener);
    }

    private void initData() {
        CityDao cityDao = new CityDao(context);
        provinceList = cityDao.getAllProvinces();
        cityHashMap = new HashMap<String, List<AreaInfo>>();

        // One city query runs per province. The map is keyed by name, so two provinces with the
        // same name would keep only the later list.
        int len = provinceList.size();
        for (int i = 0; i < len; i++) {
            AreaInfo provinceInfo = provinceList.get(i);
            String pid = String.valueOf(provinceInfo.getId());
            List<AreaInfo> cityInfos = cityDao.getCitysByProvinceId(pid);

            cityHashMap.put(provinceInfo.getName(), cityInfos);
        }

        // Everything is now held in memory, so the database is closed before any view is built.
        cityDao.close();
    }

    private void initViews(DialogInterface.OnClickListener lis) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Util.getIdByReflection(context, "layout", "square_select_city_view"), null);
        // The city adapter, set up next, reads provinceWheelView each time it is asked for items.
        setProvinceWheelView(view);
        setCityWheelView(view);
        dialog = new AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton("确定", lis)
            .setNeutralButton("取消", lis)
            .create();
    }

    private void setCityWheelView(View view) {
        cityWheelView = (WheelView) view.findViewById(Util.getIdByReflection(context, "id", "wheelViewCity"));
        cityWheelView.setViewAdapter(new CityViewAdapter(context, Util.getIdByReflection(context, "layout", "square_select_city_city"), Util.getIdByReflection(context, "id", "textViewSelectCityCity")));
    }

    private void setProvinceWheelView(View view) {
        provinceWheelView = (WheelView) view.findViewById(Util.getIdByReflection(context, "id", "wheelViewProvince"));

        AbstractWheelTextAdapter abstractWheelTextAdapter = new AbstractWheelTextAdapter(context, Util.getIdByReflection(context, "layout", "square_select_city_province"), Util.getIdByReflection(context, "id", "textViewSelectCityProvince")) {
            @Override
            public int getItemsCount() {
                return provinceList != null ? provinceList.size() : 0;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return provinceList.get(index).getName();
            }
        };

        provinceWheelView.setViewAdapter(abstractWheelTextAdapter);
        provinceWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCityWheelView();
            }
        });
    }

    public void showDialog(String parentName, String child) {
        dialog.show();

        // The preset is applied only after show and only when both names are given; otherwise the
        // wheels keep their positions.
        if (parentName != null && child != null) {
            setCitySelection(parentName, child);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns the city under the city wheel, or the province itself when its map entry is null, as
     * for a province with no city rows.
     */
    public AreaInfo getCity() {
        AreaInfo areaInfo = provinceList.get(provinceWheelView.getCurrentItem());
        List<AreaInfo> areaInfos = cityHashMap.get(areaInfo.getName());

        if (areaInfos != null) {
            AreaInfo city = areaInfos.get(cityWheelView.getCurrentItem());
            return city;
        } else {
            return areaInfo;
        }
    }

    public AreaInfo getProvince() {
        int index = provinceWheelView.getCurrentItem();
        AreaInfo province = provinceList.get(index);
        return province;
    }

    private void updateCityWheelView() {
        cityWheelView.invalidateWheel(true);
        // Passes minus the current index, so with item 3 showing it passes -3, to move the city
        // wheel back to its first entry for the new province.
        cityWheelView.scroll(0 - cityWheelView.getCurrentItem(), 0);
    }

    private void setCitySelection(String parentName, String child) {
        int parentPosition = getProvincePosition(parentName);
        int childPosition = -1;
        if (parentPosition != -1) {
            childPosition = getCityPosition(parentName, child);
        }

        // Nothing moves unless both names are found. The province is set first because the city
        // adapter indexes the list of the province wheel's current item, so childPosition is
        // counted against that list.
        if (parentPosition > -1 && childPosition > -1) {
            provinceWheelView.setCurrentItem(parentPosition);
            cityWheelView.setCurrentItem(childPosition);
        }
    }

    private int getCityPosition(String parentName, String child) {
        int result = -1;
        // Matching is exact and case-sensitive, and the first city with that name in the
        // province's list wins.
        if (parentName != null && child != null && cityHashMap.get(parentName) != null) {
            for (int i = 0; i < cityHashMap.get(parentName).size(); i++) {
                String cityName = cityHashMap.get(parentName).get(i).getName();

                if (cityName.equals(child)) {
                    return i;
                }
            }
        }

        return result;
    }

    private int getProvincePosition(String parentName) {
        if (parentName != null) {
            for (int i = 0; i < provinceList.size(); i++) {
                AreaInfo areaInfo = provinceList.get(i);
                if (parentName.equals(areaInfo.getName())) {
                    return i;
                }
            }
        }

        return -1;
    }


    /**
     * Both methods look up the list for the province wheel's current item on each call, so the
     * count and labels follow the province selection. getItemText relies on that list being
     * non-null, which holds whenever getItemsCount reported more than zero.
     */
    class CityViewAdapter extends AbstractWheelTextAdapter {
        public CityViewAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        @Override
        public int getItemsCount() {
            String pName = provinceList.get(provinceWheelView.getCurrentItem()).getName();
            List<AreaInfo> cities = cityHashMap.get(pName);
            return cities != null ? cities.size() : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            AreaInfo province = provinceList.get(provinceWheelView.getCurrentItem());
            String pName = province.getName();
            List<AreaInfo> cities = cityHashMap.get(pName);
            AreaInfo areaInfo = cities.get(index);
            return areaInfo.getName();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

}
