package gardetia.ra;

// No file gives SPV a rule of its own beyond routing one hop: it is KSP4 as it stands.
public class SPV extends KSP4 {
}
