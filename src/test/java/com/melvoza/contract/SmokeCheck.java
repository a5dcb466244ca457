package com.melvoza.contract;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;

import org.junit.Test;

public class SmokeCheck extends ContractTestSupport {
    @Test
    public void screensOpen() {
        ContractListActivity list = menu("13800000001", "服务合同");
        System.out.println("LIST " + texts(list.getWindow().getDecorView()));
        ListView lv = list.findViewById(R.id.list_contracts);
        row(lv, 0);
        Activity detail = next(list);
        settle();
        System.out.println("DETAIL " + texts(detail.getWindow().getDecorView()));
        click(list, "");
    }
}
