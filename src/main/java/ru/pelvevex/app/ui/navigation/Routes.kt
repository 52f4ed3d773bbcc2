/*
 * Holds the string keys for each screen destination used in navigation; all nineteen values are
 * distinct strings.
 */
package ru.pelvevex.app.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val VERIFY = "verify"
    const val FORGOT = "forgot"
    const val NEWPASS = "newpass"
    const val HOME = "home"
    const val NOTIFICATIONS = "notifications"
    const val USERS = "users"
    const val NEWMSG = "newmsg"
    const val NEWGROUP = "newgroup"
    const val GROUPCHAT = "groupchat"
    const val FORWARD = "forward"
    /**
     * The key text differs from the constant name, so any code that matches the raw string must
     * use userprofile, not profile.
     */
    const val PROFILE = "userprofile"
    const val CHAT = "chat"
    const val USERPAGE = "userpage"
    const val STORE = "store"
    const val DIAMONDS = "diamonds"

    const val SETTINGS = "settings"
}
