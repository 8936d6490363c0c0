package gardetia.ra;

// No file gives MSP a rule of its own beyond routing one hop: it is KSP4 as it stands.
public class MSP extends KSP4 {
}
