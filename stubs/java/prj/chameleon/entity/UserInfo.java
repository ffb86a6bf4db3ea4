// Stand-in for the channel aggregator's API (prj.chameleon.entity): the channel user a login gives.
package prj.chameleon.entity;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
