/*
 * Shows system messages in a paged, pull-to-refresh list and lets the user open, delete or clear
 * them. onCreate wires the list, the adapter and the refresh layout, then calls loadMessages for
 * page 1. Pulling down resets pageNo to 1. Pulling up advances it while fewer items are shown than
 * the server's total. The activity owns msgList and hands it to SysMsgAdapter, so each load
 * rewrites or extends it and then notifies the adapter. Delete and clear each ask for
 * confirmation, post to the server, and on success reload from page 1 once the success alert is
 * dismissed.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.SysMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SysMsgAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class SysMsgListActivity extends BaseToolbarActivity {
    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    public SysMsgAdapter adapter;
    /**
     * 1-based number of the last requested page. loadMessages derives the request offset from it
     * and lowers it by one when a later page fails to load.
     */
    public Integer pageNo = 1;
    /**
     * Raw list shared with the adapter. A page-1 load replaces its contents and later pages append
     * to it, and row clicks index into it by position.
     */
    public List msgList;

    /**
     * Requests the page named by pageNo and merges it into msgList, so callers set pageNo first: 1
     * to replace the list, or one higher to append.
     */
    private void loadMessages() {
        showLoading();
        Map params = new HashMap();
        // ResultCode.PAGE_SIZE serves as the page size here, so the offset for page 3 is 2 ×
        // ResultCode.PAGE_SIZE.
        params.put("start", (pageNo - 1) * ResultCode.PAGE_SIZE + "");
        params.put("limit", ResultCode.PAGE_SIZE + "");
        // Asks the server to order results by id, highest first, so paging by offset walks from
        // larger ids to smaller ones.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/sysMsg/getMyList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                // Undoes the load-more increment so the next pull-up asks for the same page again;
                // page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // Both animations are finished because this callback cannot tell whether a refresh
                // or a load-more started the request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                System.out.println(responseText);
                // A response that is not a JSON container is reported, and the list and title keep
                // their previous contents.
                if (TextUtil.isJsonContainer(responseText)) {
                    PageList<SysMsg> list = JsonUtil.parsePageList(responseText, SysMsg.class);
                    // Page 1 replaces the list instead of appending to it, so a refresh or a
                    // reload after a delete does not duplicate rows.
                    if (pageNo == 1) {
                        msgList.clear();
                    }
                    msgList.addAll(list.getData());
                    // The server total is stored in the adapter, and onLoadMore compares it with
                    // the shown count to decide whether another page exists.
                    adapter.setTotalCount(list.getTotalRecord());
                    setToolbarTitle("我的消息("+list.getTotalRecord()+")");
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                } else {
                    onError();
                }
            }
        });
    }

    /**
     * Asks for confirmation, then deletes one message by its id. Once the user dismisses the
     * success alert, the list is reloaded from page 1, which removes the deleted row and updates
     * the total in the title.
     */
    public void confirmDeleteMessage(final SysMsg msg) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map params = new HashMap();
                params.put("id", msg.getId() + "");
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/sysMsg/delete", params, SysMsgListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(responseText);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pageNo = 1;
                                    loadMessages();
                                }
                            });
                        } else {
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as confirmDeleteMessage but sends no parameters, so the request names
     * no particular message. Success likewise reloads page 1 after the alert.
     */
    public void clearAllMessages() {
        showAskDialog("确认要清空所有消息？", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/sysMsg/clearMsgs", null, SysMsgListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(responseText);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pageNo = 1;
                                    loadMessages();
                                }
                            });
                        } else {
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the message as read to the server. SysMsgDetailActivity opens, with the message as
     * the sysMsg extra, only when the result reports success; otherwise an error alert is shown
     * and nothing opens.
     */
    public final void markReadAndOpen(final SysMsg msg) {
        showLoading();
        Map params = new HashMap();
        params.put("id", msg.getId() + "");
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/sysMsg/updateReadState", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(responseText);
                if (result.getSuccess()) {
                    Intent intent = new Intent(SysMsgListActivity.this, SysMsgDetailActivity.class);
                    intent.putExtra("sysMsg", msg);
                    startActivity(intent);
                } else {
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_list);
        setToolbarTitle("系统消息");
        listView = findViewById(R.id.lv_data);
        refreshLayout = findViewById(R.id.refresh_layout);
        msgList = new ArrayList();
        adapter = new SysMsgAdapter(msgList, this);
        adapter.setListener(new SysMsgAdapter.SysMsgItemClickListener() {
            @Override
            public void itemClick(View v) {
                // Each adapter button carries its row position as an Integer tag. That tag indexes
                // msgList directly, so it must match the list's current contents.
                int position = (Integer) v.getTag();
                SysMsg msg = (SysMsg) msgList.get(position);
                // Only the delete button is handled; a click from any other view id does nothing.
                switch (v.getId()) {
                    case R.id.btn_delete:
                        confirmDeleteMessage(msg);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SysMsg msg = (SysMsg) msgList.get(position);
                // The row is shown as read at once, before updateReadState answers.
                msg.setIsread(true);
                adapter.notifyDataSetChanged();
                markReadAndOpen(msg);
            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageNo = 1;
                loadMessages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Example: with 20 messages shown and a server total of 45, pageNo goes up and the
                // next page is fetched. At 45 of 45 only a toast appears, and the footer is
                // stopped here because no request will stop it.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageNo += 1;
                    loadMessages();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllMessages();
            }
        });
        // Initial load of page 1, since pageNo starts at 1.
        loadMessages();
    }

}
