/*
 * Loads a province, city and area tree from the asset province_data.json and flattens it into
 * three parallel lists for a three-column picker: provinces, cities per province, and areas per
 * city per province. Callers load with initData, which runs on the shared ThreadPool I/O executor,
 * or with initDataSync on the calling thread, and then read names by index. Lookups depend on the
 * lists staying aligned, so index i in each list refers to the same province.
 */
package cn.welverex.lzm.connector.address.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AddressUtil {

    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<>();
    /**
     * Indexed as [province][city][area], just as options2Items is indexed as [province][city].
     */
    private ArrayList<ArrayList<ArrayList<AreaBean>>> options3Items = new ArrayList<>();

    public void initData(Context context) {
        // Returns at once; until the background load finishes, the lists may still be empty or
        // hold earlier data.
        ThreadPool.getInstance().addTask(() -> getData(context));
    }

    public void initDataSync(Context context) {
        getData(context);
    }

    public String getSelect(int provincePos, int cityPos, int areaPos) {
        // Joins the three names with no separator, for example positions (0,0,0) give the first
        // province, city and area labels run together; out-of-range indexes throw
        // IndexOutOfBoundsException.
        return options1Items.get(provincePos).getPickerViewText()
                + options2Items.get(provincePos).get(cityPos).getPickerViewText()
                + options3Items.get(provincePos).get(cityPos).get(areaPos).getPickerViewText();
    }

    public String getProvince(int provincePos) {
        return options1Items.get(provincePos).getPickerViewText();
    }

    public String getCity(int provincePos, int cityPos) {
        return options2Items.get(provincePos).get(cityPos).getPickerViewText();
    }

    public String getArea(int provincePos, int cityPos, int areaPos) {
        return options3Items.get(provincePos).get(cityPos).get(areaPos).getPickerViewText();
    }

    public ArrayList<ProvinceBean> getOptions1Items() {
        return options1Items;
    }

    public ArrayList<ArrayList<CityBean>> getOptions2Items() {
        return options2Items;
    }

    public ArrayList<ArrayList<ArrayList<AreaBean>>> getOptions3Items() {
        return options3Items;
    }

    private void getData(Context context) {
        String json = getJson(context, "province_data.json");
        List<ProvinceBean> provinceBeans = parseData(json);
        // Clearing all three lists first keeps them aligned and stops a repeated load from
        // appending a second copy.
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        options1Items.addAll(provinceBeans);
        for (int i = 0; i < provinceBeans.size(); i++) {//遍历省份
            ArrayList<CityBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<AreaBean>> province_AreaList = new ArrayList<>();
            // A province with no city list still gets one empty placeholder city holding one empty
            // area, so city and area index 0 exist for every province.
            if (provinceBeans.get(i).getCity() == null) {
                cityList.add(new CityBean("", ""));
                ArrayList<AreaBean> city_AreaList = new ArrayList<>();//该城市的所有地区列表(第三级）
                city_AreaList.add(new AreaBean("", ""));
                province_AreaList.add(city_AreaList);
            } else {
                for (int c = 0; c < provinceBeans.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                    String cityName = provinceBeans.get(i).getCity().get(c).getLabel(); //城市名
                    String value = provinceBeans.get(i).getCity().get(c).getValue();
                    CityBean bean = new CityBean(value, cityName);
                    cityList.add(bean);

                    ArrayList<AreaBean> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                    if (provinceBeans.get(i).getCity().get(c).getArea() == null || provinceBeans.get(i).getCity().get(c).getArea().size() == 0) {
                        city_AreaList.add(new AreaBean("", ""));
                    } else {//添加地区数据
                        // Real areas are followed by an extra entry with value "0" and label 其他
                        // ("other"), so a city with two areas shows three rows.
                        city_AreaList.addAll(provinceBeans.get(i).getCity().get(c).getArea());   // 该城市的地区
                        city_AreaList.add(new AreaBean("0", "其他"));
                    }
                    province_AreaList.add(city_AreaList);//添加该省所有地区数据
                }
            }
            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * Reads the asset line by line and joins the lines without newlines; on IOException it prints
     * the trace and returns whatever was read, possibly nothing.
     */
    private String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    private List<ProvinceBean> parseData(String address) {//Gson 解析
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<ProvinceBean> element type, which a
        // plain List.class would lose.
        return gson.fromJson(address, new TypeToken<List<ProvinceBean>>() {
        }.getType());
    }

}
