/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the ContentDirectory Browse action. Runs on a background thread: updateStatus(LOADING), then
 * received(...) and updateStatus(OK or NO_CONTENT), or failure(...).
 */
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

    public enum Status {
        NO_CONTENT,
        LOADING,
        OK
    }

    /** Result count asked for when maxResults is null. */
    private static final long DEFAULT_MAX_RESULTS = 999;

    public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult,
                  Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service, "Browse"));
        actionInvocation.setInput("ObjectID", objectID);
        actionInvocation.setInput("BrowseFlag", flag);
        actionInvocation.setInput("Filter", filter);
        actionInvocation.setInput("StartingIndex", firstResult);
        actionInvocation.setInput("RequestedCount", maxResults != null ? maxResults : DEFAULT_MAX_RESULTS);
        actionInvocation.setInput("SortCriteria", orderBy != null ? orderBy : new SortCriterion[0]);
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        DIDLContent didl = (DIDLContent) invocation.getOutput("Result");
        if (didl == null) didl = new DIDLContent();
        received(invocation, didl);
        updateStatus(didl.getCount() > 0 ? Status.OK : Status.NO_CONTENT);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
