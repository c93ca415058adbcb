/*
 * Builds a six-month chart in code and makes it the activity's whole content. One list of months
 * feeds both the month axis and each of the three series. All three series share that axis and one
 * value axis that starts at zero. Each series is bound to its data and both axes before it joins
 * the chart, and the chart becomes the content view only once it holds its scales and series.
 */
package com.norvania.example;

import android.app.Activity;
import android.os.Bundle;

import com.norvania.controls.DataChart;
import com.norvania.controls.TrendlineType;
import com.norvania.controls.axes.CategoryXAxis;
import com.norvania.controls.axes.NumericYAxis;
import com.norvania.controls.category.CategorySeries;
import com.norvania.controls.valuecategory.AreaSeries;
import com.norvania.controls.valuecategory.ColumnSeries;

import java.util.Arrays;
import java.util.List;

/**
 * Shows six months of visits as an area with a linear trendline, and sales and costs as columns
 * side by side. March's visits are missing, so the area has a gap there.
 */
public class ChartActivity extends Activity {

    /**
     * One immutable row of the chart. The series below name their value members Visits, Sales and
     * Costs, which match these getters.
     */
    public static class Month {
        private final String name;
        private final float visits;
        private final float sales;
        private final float costs;

        public Month(String name, float visits, float sales, float costs) {
            this.name = name;
            this.visits = visits;
            this.sales = sales;
            this.costs = costs;
        }

        public float getVisits() { return visits; }
        public float getSales() { return sales; }
        public float getCosts() { return costs; }

        // The category axis labels each month with this.
        @Override
        public String toString() { return name; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list order is the category order, Jan to Jun. Float.NaN marks March's visits as
        // having no value, while its sales and costs stay real numbers. Arrays.asList gives a
        // fixed-size list, so months can't be added to it or removed from it later.
        List<Month> months = Arrays.asList(
            new Month("Jan", 52, 32, 25),
            new Month("Feb", 60, 41, 30),
            new Month("Mar", Float.NaN, 38, 34),
            new Month("Apr", 66, 45, 29),
            new Month("May", 63, 52, 37),
            new Month("Jun", 74, 48, 40));

        DataChart chart = new DataChart(this);

        CategoryXAxis monthAxis = new CategoryXAxis();
        monthAxis.setDataSource(months);
        NumericYAxis valueAxis = new NumericYAxis();
        // Pins the bottom at zero so the columns and the area rise from a common baseline. The
        // maximum is not set here.
        valueAxis.setMinimumValue(0);
        chart.scales().add(monthAxis);
        chart.scales().add(valueAxis);

        AreaSeries visits = new AreaSeries();
        visits.setValueMember("Visits");
        // The trendline is a linear fit of the visits only; sales and costs have none.
        visits.setTrendlineType(TrendlineType.LINEARFIT);
        ColumnSeries sales = new ColumnSeries();
        sales.setValueMember("Sales");
        ColumnSeries costs = new ColumnSeries();
        costs.setValueMember("Costs");

        // The area first, so the columns stand in front of it.
        for (CategorySeries series : Arrays.<CategorySeries>asList(visits, sales, costs)) {
            // Every series reads the same months list and is bound to the same two axes, so their
            // values line up month by month on one scale.
            series.setDataSource(months);
            series.setCategoryAxis(monthAxis);
            series.setValueAxis(valueAxis);
            chart.series().add(series);
        }

        // Comes last, so the view is shown only after its scales and series are in place.
        setContentView(chart);
    }
}
