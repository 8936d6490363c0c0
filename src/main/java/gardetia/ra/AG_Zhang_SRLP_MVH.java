package gardetia.ra;

// AG_Zhang_SRNP_MVH as it stands: no file defines what "LP" changes.
public class AG_Zhang_SRLP_MVH extends AG_Zhang_SRNP_MVH {
}
