package com.zf.socialgamingnetwork;

/**
 * One friend of the logged-in user, as friendsListLoaded hands the list to native code, which
 * reads the fields.
 */
public class ZFacebookFriend
{
    public final String id;
    public final String name;

    public ZFacebookFriend(String id, String name)
    {
        this.id = id;
        this.name = name;
    }
}
