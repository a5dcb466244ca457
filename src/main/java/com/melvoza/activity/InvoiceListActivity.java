/*
 * Shows a paged, searchable list of invoices fetched from the server, with pull-to-refresh,
 * load-more and a delete button on each row. Every fetch goes through loadInvoices, which reads
 * the shared page and keyword fields. Callers set page to 1 to start over, or increase it to fetch
 * the next slice. A response replaces the list when page is 1 and appends to it otherwise, and it
 * also updates the adapter's total and the toolbar count. Deleting, submitting a search and a
 * child screen reporting a change all reset to page 1 and reload.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.adapter.InvoiceAdapter;
import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.InvoiceSearchDialog;
import com.melvoza.model.Invoice;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceListActivity extends BaseToolbarActivity{

    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    /**
     * The adapter is built on this same list, and loadInvoices only clears and refills it in
     * place.
     */
    private List invoices;
    private InvoiceAdapter adapter;
    /**
     * One-based page number, which loadInvoices turns into a start offset; the error path steps it
     * back.
     */
    private Integer page = 1;

    /**
     * Sent as param_name on every load; only the search dialog sets it, and it stays in place
     * across refreshes and pages.
     */
    private String keyword = "";
    private InvoiceSearchDialog searchDialog;

    /**
     * Asks for confirmation, then posts the invoice id. On success the list reloads from page 1
     * only after the user dismisses the success alert, so both the rows and the total come from
     * the server. On failure the server's message is shown.
     */
    public void deleteInvoice(Invoice invoice) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map params = new HashMap();
                params.put("id", "" + invoice.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/invoice/delete", params, InvoiceListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(data);

                        if(result.getSuccess()) {
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Page 1 makes the reload clear the list instead of appending
                                    // to it.
                                    page = 1;
                                    loadInvoices();
                                }
                            });
                        }else{
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a child started with REQUEST_CHILD that returns RESULT_CHANGED reloads the list;
        // any other result leaves it as it is.
        if(requestCode== ResultCode.REQUEST_CHILD && resultCode== ResultCode.RESULT_CHANGED){
            page = 1;
            loadInvoices();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_list);
        setToolbarTitle("发票信息");

        listView = findViewById(R.id.lv_invoice);
        refreshLayout = findViewById(R.id.refresh_layout);

        invoices = new ArrayList<>();
        adapter = new InvoiceAdapter(invoices, this);
        adapter.setItemClickListener(new InvoiceAdapter.InvoiceItemClickListener() {
            @Override
            public void itemClick(View v) {
                // The adapter stores the row position in the clicked view's tag, and this cast
                // relies on that tag being an Integer.
                int position = (Integer)v.getTag();

                final Invoice invoice = (Invoice) invoices.get(position);

                // Only the delete button is handled; clicks on any other view in the row do
                // nothing.
                if(v.getId() == R.id.btn_delete){
                    deleteInvoice(invoice);
                }
            }
        });
        listView.setAdapter(adapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                loadInvoices();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout_) {
                // Fetches more only while fewer rows are shown than the server's total. For
                // example, with a total of 25 and 20 shown, page goes up and the next slice loads;
                // with 25 shown, a toast appears instead.
                if(adapter.getCount() < adapter.getTotalCount()){
                    page++;
                    loadInvoices();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    // No request runs on this branch, so the footer's loading state has to be
                    // ended here.
                    refreshLayout.finishLoadMore();
                }
            }
        });

        searchDialog = new InvoiceSearchDialog(this);
        searchDialog.setListener(new InvoiceSearchDialog.SubmitListener() {
            @Override
            public void onSubmit() {
                // The dialog's name field becomes the search keyword, and the page resets so the
                // new search starts at the first slice.
                keyword = searchDialog.getName();
                searchDialog.hide();

                page = 1;
                loadInvoices();
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.showDialog();
            }
        });

        // First load, with page 1 and an empty keyword.
        loadInvoices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(searchDialog != null) searchDialog.dismiss();
    }

    private void loadInvoices() {
        showLoading();

        final Map params = new HashMap();
        // Page 3 gives start = 2 × COMMON_PAGE_SIZE with limit COMMON_PAGE_SIZE. Sorting by id
        // descending keeps appended pages in one order, newest first.
        params.put("start", "" + ((page - 1) * ResultCode.COMMON_PAGE_SIZE));
        params.put("limit", "" + ResultCode.COMMON_PAGE_SIZE);
        params.put("param_name", keyword);
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/invoice/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                // Stepping the page back lets the next load-more ask for the same slice again;
                // page 1 stays at 1. Both indicators are finished because either a refresh or a
                // load-more may have started this request.
                if(page > 1) page--;
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String data) {
                dismissLoading();
                System.out.println(data);
                // A body that is not JSON leaves the list, the total and the title as they were;
                // it finishes the indicators and shows an error.
                if(TextUtil.isJsonContainer(data)){
                    PageList<Invoice> pageList = JsonUtil.parsePageList(data, Invoice.class);

                    // Page 1 replaces the rows; later pages are added after them.
                    if(page == 1) invoices.clear();
                    invoices.addAll(pageList.getData());
                    // The total drives the load-more check and the count in the title.
                    adapter.setTotalCount(pageList.getTotalRecord());

                    setToolbarTitle("发票信息(" + pageList.getTotalRecord() + ")");
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                } else {
                    // Going through onError also steps the page number back.
                    onError();
                }
            }
        });
    }
}
