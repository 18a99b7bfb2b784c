// Stand-in for EssentialsX's API com.earth2me.essentials.api.IWarps: the server's warps.
package com.earth2me.essentials.api;

import java.util.Collection;

public interface IWarps {
    Collection<String> getList();
}
