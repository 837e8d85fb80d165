master entity Customer
