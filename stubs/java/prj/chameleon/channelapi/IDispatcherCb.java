// Stand-in for the channel aggregator's API (prj.chameleon.channelapi): the callback a call's result comes back through.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int code, JSONObject data);
}
