package kd.tmc.fbp.common.property;

/** Stand-in for the host platform:  base of the bill field-key classes. */
public class TmcBillDataProp {
}
