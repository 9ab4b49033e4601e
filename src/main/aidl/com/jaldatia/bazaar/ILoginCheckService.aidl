// The store app's login-check service.
package com.jaldatia.bazaar;

interface ILoginCheckService {
    boolean isLoggedIn();
}
