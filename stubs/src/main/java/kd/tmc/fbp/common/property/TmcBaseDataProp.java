package kd.tmc.fbp.common.property;

/** Stand-in for the host platform:  base of the base-data field-key classes. */
public class TmcBaseDataProp {
}
