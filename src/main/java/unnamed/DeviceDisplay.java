/* How one device row shows: title, subtitle, chip text, icon and the chip's two colours. */
package unnamed;

public final class DeviceDisplay {
    public final String title;
    public final String subtitle;
    public final String chip;
    public final int iconRes;
    public final int chipColorRes;
    public final int chipTintRes;

    public DeviceDisplay(String title, String subtitle, String chip, int iconRes, int chipColorRes, int chipTintRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.chip = chip;
        this.iconRes = iconRes;
        this.chipColorRes = chipColorRes;
        this.chipTintRes = chipTintRes;
    }
}
