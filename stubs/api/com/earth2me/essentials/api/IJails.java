// Stand-in for EssentialsX's API com.earth2me.essentials.api.IJails: the server's jails.
package com.earth2me.essentials.api;

import java.util.Collection;

public interface IJails {
    Collection<String> getList();
}
