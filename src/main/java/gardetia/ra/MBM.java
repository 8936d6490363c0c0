package gardetia.ra;

// No file gives MBM a rule of its own beyond routing one hop: it is KSP4 as it stands.
public class MBM extends KSP4 {
}
