package norvora.dependency.codetable;

/**
 * Stand-in for the platform's generated code table class of dependent types. As in a generated
 * code table class, the first field names the table and the others hold the type codes.
 */
public final class DEPENDENT_TYPE {

  public static final String TABLENAME = "DependentType";

  public static final String ELIGIBILITY = "DPT1";

  public static final String ENTITLEMENT = "DPT2";
}
