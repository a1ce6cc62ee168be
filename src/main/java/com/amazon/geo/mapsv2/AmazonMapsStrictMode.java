package com.amazon.geo.mapsv2;

/**
 * <p>
 * Collection of static utility methods for changing or setting the current policy.
 * </p>
 */
public class AmazonMapsStrictMode {
	private static StrictModePolicy policy = StrictModePolicy.PERMISSIVE;

	/**
	 * Sets the current policy to use when checking for potential errors.<br />
	 * The default policy is {@link StrictModePolicy#PERMISSIVE}
	 * 
	 * @param policy
	 *            The policy to set as the current policy.
	 */
	public static void setPolicy(StrictModePolicy policy) {
		AmazonMapsStrictMode.policy = policy;
	}
	
	/**
	 * Gets the current policy used to check for potential errors.
	 * 
	 * @return The policy to use when checking for potential errors.
	 */
	public static StrictModePolicy getPolicy() {
		return policy;
	}
	
	/**
	 * Set of flags used when checking for potential errors.
	 */
	public static class StrictModePolicy {
		/**
		 * The default policy: no flag is set.
		 */
		public static final StrictModePolicy PERMISSIVE = new Builder().build();
		
		/**
		 * Policy with flagB and flagC set.
		 */
		public static final StrictModePolicy STRICT = new Builder().withFlagB().withFlagC().build();
		
		public final boolean flagA;
		
		public final boolean flagB;
		
		public final boolean flagC;
		public final boolean flagD;
		
		private StrictModePolicy(Builder builder) {
			this.flagA = builder.flagA;
			this.flagB = builder.flagB | builder.flagA;// Flag A always turns on Flag B
			this.flagC = builder.flagC;
			this.flagD = builder.flagD;
		}
		
		public static class Builder {
			private boolean flagA = false;
			private boolean flagB = false;
			private boolean flagC = false;
			private boolean flagD = false;
			
			public Builder() {
				
			}
			
			public Builder withFlagB() {
				this.flagB = true;
				return this;
			}
			
			public Builder withFlagC() {
				this.flagC = true;
				return this;
			}
			
			public Builder withFlagD() {
				this.flagD = true;
				return this;
			}
			
			public StrictModePolicy build() {
				return new StrictModePolicy(this);
			}
		}
	}

	/**
	 *
	 * Exception thrown when a method is called in a way that is an error or may cause the Maps SDK to become unpredictable.
	 */
	public static class StrictModeException extends RuntimeException {
		private static final long serialVersionUID = -5162866859965879474L;
		
		/**
		 * Create a new StrictModeException without detail message or cause.
		 */
		public StrictModeException() {
			super();
		}
		
		/**
		 * Create a new StrictModeException with detail message and cause.
		 * @param message A message describing this exception.
		 * @param cause The cause of this exception, or null if none.
		 */
		public StrictModeException(String message, Throwable cause) {
			super(message, cause);
		}
		
		/**
		 * Create a new StrictModeException with detail message.
		 * @param message A message describing this exception.
		 */
		public StrictModeException(String message) {
			super(message);
		}
		
		/**
		 * Create a new StrictModeException with cause.
		 * @param cause The cause of this exception, or null if none.
		 */
		public StrictModeException(Throwable cause) {
			super(cause);
		}
	}
}
