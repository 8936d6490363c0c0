package gardetia.ra;

// MAdapAG_Zhang_SRNP_MPH, the first commit's form of this algorithm with modulation adaptation on top.
public class AG_Zhang_SRNP_MPH extends MAdapAG_Zhang_SRNP_MPH {
}
