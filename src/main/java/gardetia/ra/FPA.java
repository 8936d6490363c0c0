package gardetia.ra;

// No file gives FPA a rule of its own beyond routing one hop: it is KSP4 as it stands.
public class FPA extends KSP4 {
}
