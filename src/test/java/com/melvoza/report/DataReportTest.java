/*
 * Tests the data report list as an admin: row contents, filtering from the search dialog, deleting
 * a report, and the extinguisher list behind a report. Filters apply to the open list only, and a
 * fresh menu visit shows every stored report that is still there.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ExtinguisherAbnormalExtinguisherListActivity;
import com.melvoza.activity.ExtinguisherAbnormalReportListActivity;
import com.melvoza.activity.MainPageActivity;

import org.junit.Test;

import java.util.List;

/** O6 browse, filter and delete data reports; O7 the extinguishers of a report. */
public class DataReportTest extends ReportSupport {

    @Test
    public void adminFiltersAndDeletesDataReports() {
        MainPageActivity home = login(ADMIN);
        ExtinguisherAbnormalReportListActivity list = menu(home, "数据通报");
        assertEquals("数据通报(2)", title(list));
        ListView lv = list.findViewById(R.id.lv_data);
        assertTrue(row(lv, 1).toString(), row(lv, 1).containsAll(List.of("TB20260901001", "DC20260601001", "东城网点", "朝阳片区", "城东商场",
                "北京市东城区东直门外大街10号", "赵经理(13900000011)", "1.华安消防器材厂[4kg干粉灭火器]×1")));
        list.findViewById(R.id.btn_search).performClick();
        Dialog d = dialog();
        select(d.findViewById(R.id.spinner_department), "西城网点");
        // Changing to the second department reloads the region spinner, which then has 2 entries
        // for that department.
        select(d.findViewById(R.id.spinner_department), "东城网点");
        select(d.findViewById(R.id.spinner_department_region), "朝阳片区");
        assertEquals(2, ((android.widget.Spinner) d.findViewById(R.id.spinner_department_region)).getAdapter().getCount());
        ((EditText) d.findViewById(R.id.edt_customer_name)).setText("城东");
        ((EditText) d.findViewById(R.id.edt_address)).setText("12号");
        d.findViewById(R.id.btn_ok).performClick();
        settle();
        // The customer-name and address texts narrow the result to the single report whose address
        // matches "12号".
        assertEquals("数据通报(1)", title(list));
        assertEquals("TB20260902002", row(lv, 0).get(1));
        rowButton(lv, 0, R.id.btn_delete);
        // The first call confirms the deletion, and the second dismisses the result alert.
        okShowing();
        okShowing();
        assertEquals("数据通报(0)", title(list));
        assertNull(backend.store().find("extinguisherAbnormalReport", 2));
        // Opening the menu again drops the filter, and the deleted report stays gone.
        assertEquals("数据通报(1)", title(menu(home, "数据通报")));
    }

    @Test
    public void reportListsItsContractsExtinguishersOfTheReportedKinds() {
        // Each string closes the cylinderNum value and then adds a type id and a sub-form id, so
        // there are four extinguishers: two of type 1 on sub-form 1, one of type 2 on sub-form 1,
        // and one of type 1 on sub-form 2.
        for (String e : new String[]{"GP001\",\"extinguisherType\":{\"id\":1},\"leaseExtinguisherSubFormId\":1", "GP002\",\"extinguisherType\":{\"id\":1},\"leaseExtinguisherSubFormId\":1",
                "GP003\",\"extinguisherType\":{\"id\":2},\"leaseExtinguisherSubFormId\":1", "GP004\",\"extinguisherType\":{\"id\":1},\"leaseExtinguisherSubFormId\":2"}) {
            insert("extinguisher", "{\"providerUser\":{\"id\":4},\"statusName\":\"服役\",\"manufactureDate\":\"2024-01-01\",\"discardDate\":\"2034-01-01\",\"cylinderNum\":\"" + e + "}");
        }
        ExtinguisherAbnormalReportListActivity list = menu(ADMIN, "数据通报");
        rowButton(list.findViewById(R.id.lv_data), 1, R.id.btn_viewExtinguisher);
        ExtinguisherAbnormalExtinguisherListActivity exts = next(list);
        ListView lv = exts.findViewById(R.id.lv_data);
        // Only GP001 and GP002 match both the report's contract sub-form and the reported type 1.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("4kg干粉灭火器", "华安消防器材厂", "GP001", "2034-01-01")));
        assertTrue(row(lv, 1).contains("GP002"));
    }
}
