// Stand-in for ShareSDK (cn.sharesdk): a share platform known by its name; no client app is present.
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** No sharing client (WeChat, QQ ...) is installed behind this stand-in. */
    public boolean isClientValid() {
        return false;
    }
}
