package gardetia.ra;

// AG_Zhang_SRNP_MPH as it stands: no file defines what "LP" changes.
public class AG_Zhang_SRLP_MPH extends AG_Zhang_SRNP_MPH {
}
