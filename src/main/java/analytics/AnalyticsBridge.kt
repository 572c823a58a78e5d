package analytics

interface AnalyticsBridge
