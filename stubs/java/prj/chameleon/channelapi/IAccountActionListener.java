// Stand-in for the channel aggregator's API (prj.chameleon.channelapi): hears of account actions the channel starts.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
