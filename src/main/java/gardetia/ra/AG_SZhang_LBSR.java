package gardetia.ra;

// AG_Lucas_SZ_Fix_SR, the SZ auxiliary graph with spectrum reservation, as it stands: no file defines "LB".
public class AG_SZhang_LBSR extends AG_Lucas_SZ_Fix_SR {
}
